/*
 * Runs Usb against a temporary folder that the usb.drive property names as the attached drive. It
 * checks browsing, the pd-mode intents and the viewers built from them, back navigation, and the
 * toast shown when no drive is set.
 */
package com.valrotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;
import com.ttdsoft.player.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unplug() {
        System.clearProperty("usb.drive");
    }

    private static Usb openUsb() {
        Main main = Robolectric.setupActivity(Main.class);
        Fixtures.click(main, "Pen Drive");
        // Builds Usb from the intent Main started, as the Pen Drive click does.
        return Robolectric.buildActivity(Usb.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void browsesTheDriveAndOpensItsFilesInPdMode() throws Exception {
        File drive = tmp.getRoot();
        Fixtures.pdf(drive, "sub/doc.pdf", "secret", 3, "{\"ft\":\"pdf\",\"p\":\"secret\"}");
        Fixtures.video(drive, "sub/clip.mp4", Fixtures.KEY, Fixtures.videoLicence(""));
        Fixtures.write(new File(drive, ".hidden"), new byte[0], "");
        new File(drive, "System Volume Information").mkdir();
        System.setProperty("usb.drive", drive.getPath());
        Usb usb = openUsb();
        // At the root, only sub remains once .hidden and the system volume folder are left out.
        assertEquals(Arrays.asList("sub"), Fixtures.rows(usb));
        Fixtures.tap(usb, "sub");
        assertEquals(Arrays.asList("clip.mp4", "doc.pdf"), Fixtures.rows(usb));

        Intent intent = Fixtures.tap(usb, "doc.pdf");
        assertTrue(intent.getBooleanExtra("pd", false));
        // The link is the path from the drive's root, not a document URI as Main gives.
        assertEquals("/sub/doc.pdf", intent.getStringExtra("link"));
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, intent).setup().get();
        // The viewer reads the PDF from the drive with the licence's password and finds all 3
        // pages.
        assertEquals(3, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());

        Player player = Robolectric.buildActivity(Player.class, Fixtures.tap(usb, "clip.mp4")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerTest.assertPlays(player);

        // Back returns to the root listing; with only the root left, the next back finishes Usb.
        usb.onBackPressed();
        assertEquals(Arrays.asList("sub"), Fixtures.rows(usb));
        usb.onBackPressed();
        assertTrue(usb.isFinishing());
    }

    @Test
    public void withNoDriveItToastsAndFinishes() {
        Usb usb = openUsb();
        assertEquals("No USB Drive Found", ShadowToast.getTextOfLatestToast());
        assertTrue(usb.isFinishing());
    }
}
