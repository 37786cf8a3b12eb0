package com.valrotec.player;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the app on the folder -Dfolder names and prints what the screen lists and the toasts. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Main main = Fixtures.pick(new File(System.getProperty("folder", ".")));
        Fixtures.rows(main).forEach(System.out::println);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
