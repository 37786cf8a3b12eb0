/*
 * Checks Main from start-up onward. It covers the picked folder's listing, with hidden entries and
 * the system volume folder left out, browsing down and back up, the intent each kind of file
 * yields, and the Pen Drive and Exit buttons. Files are made in a temporary folder and reached
 * through Fixtures.pick.
 */
package com.valrotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;

import com.ttdsoft.player.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsOnTheSelectScreenWithUp() {
        Main main = Robolectric.setupActivity(Main.class);
        assertTrue(main.findViewById(R.id.listView).isShown());
        assertTrue((main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void listsThePickedFolderAndBrowsesIt() throws Exception {
        File root = tmp.getRoot();
        // An empty body and an empty licence still make a one-byte file, because write always adds
        // the newline.
        Fixtures.write(new File(root, "sub/inner.txt"), new byte[0], "");
        Fixtures.write(new File(root, ".hidden"), new byte[0], "");
        new File(root, "System Volume Information").mkdir();
        Fixtures.write(new File(root, "a.txt"), new byte[0], "");
        Main main = Fixtures.pick(root);
        assertEquals("Selected directory: " + root.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // .hidden and System Volume Information are left out of the listing.
        assertEquals(Arrays.asList("a.txt", "sub"), Fixtures.rows(main));
        Fixtures.tap(main, "sub");
        assertEquals(Arrays.asList("inner.txt"), Fixtures.rows(main));
        // The action bar's up arrow returns to the parent folder, just as back does.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("a.txt", "sub"), Fixtures.rows(main));
        Fixtures.tap(main, "sub");
        // The first back leaves sub; the second, at the root, finishes Main.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void opensEachFileInItsViewer() throws Exception {
        File root = tmp.getRoot();
        File pdf = Fixtures.pdf(root, "doc.pdf", "secret", 1, "{\"ft\":\"pdf\",\"p\":\"secret\"}");
        File video = Fixtures.video(root, "clip.mp4", Fixtures.KEY, Fixtures.videoLicence(",\"demo\":true"));
        Fixtures.write(new File(root, "plain.txt"), "hello".getBytes(), "not a licence");
        Fixtures.write(new File(root, "other.doc"), new byte[0], "{\"ft\":\"doc\"}");
        Main main = Fixtures.pick(root);

        Intent intent = Fixtures.tap(main, "doc.pdf");
        assertEquals(PDFViewer.class.getName(), intent.getComponent().getClassName());
        // Main links the file by its document URI, which ends in the file's absolute path,
        // URI-encoded.
        assertTrue(intent.getStringExtra("link").endsWith("/document/" + Uri.encode(pdf.getAbsolutePath())));
        assertEquals("secret", intent.getStringExtra("pass"));
        // The default is true, so false shows that Main sent demo as false for a licence without
        // the flag.
        assertFalse(intent.getBooleanExtra("demo", true));

        intent = Fixtures.tap(main, "clip.mp4");
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("link").endsWith("/document/" + Uri.encode(video.getAbsolutePath())));
        // The video viewer gets the licence text itself, as read after the last newline.
        assertEquals(Fixtures.videoLicence(",\"demo\":true"), intent.getStringExtra("json"));
        assertTrue(intent.getBooleanExtra("demo", false));

        // Text that is not JSON starts nothing and shows a toast.
        assertNull(Fixtures.tap(main, "plain.txt"));
        assertEquals("Not an Encrypted File", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A licence with an unknown ft starts nothing and stays silent, unlike text that is not a
        // licence.
        assertNull(Fixtures.tap(main, "other.doc"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void exitEndsTheAppAndUsbOpensThePenDrive() {
        Main main = Robolectric.setupActivity(Main.class);
        Fixtures.click(main, "Pen Drive");
        // Pen Drive starts Usb and also finishes Main, so back from Usb does not return to Main.
        assertEquals(Usb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        main = Robolectric.setupActivity(Main.class);
        Fixtures.click(main, "Exit");
        assertTrue(main.isFinishing());
    }
}
