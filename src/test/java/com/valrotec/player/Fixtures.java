/*
 * Builds encrypted test files in the app's format and drives the activities through Robolectric.
 * Each file is a body, then a '\n', then a licence line: pdf and video make the body, and write
 * appends the licence. pick, click, rows and tap replay what a user does on the list screens. The
 * tests chain pick and then tap to get the intent that a viewer is built from. KEY and IV are
 * shared, so videoLicence describes the key a video was encrypted under.
 */
package com.valrotec.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;

import com.ttdsoft.player.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.FolderProvider;

/** Writes the app's encrypted files, and drives Main and Usb as a person would. */
class Fixtures {

    /**
     * FolderProvider is registered under this authority, and the tree URIs handed to Main are
     * built on it.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Written into the licence as plain ints, and bytes() casts each one to a byte, so 200 becomes
     * -56 in the AES key.
     */
    static final int[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 200};
    /**
     * The counter block for every video, whatever key is used; videoLicence puts it in the
     * licence's "b" entry.
     */
    static final int[] IV = {16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};

    /** A PDF of these pages under a user password, then the licence line. */
    static File pdf(File dir, String name, String password, int pages, String licence) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            // The owner password is fixed, so the tests vary only the user password that the
            // licence's "p" field has to match.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
            document.protect(policy);
            document.save(out);
        }
        return write(new File(dir, name), out.toByteArray(), licence);
    }

    /** A small MP4 head and some bytes, AES/CTR-encrypted under this key and IV, then the licence line. */
    static File video(File dir, String name, int[] key, String licence) throws Exception {
        // Pads the 12 header bytes with zeros to 64 bytes, which puts "ftyp" at byte 4, where the
        // extractor stub looks for an mp4.
        byte[] plain = Arrays.copyOf("\0\0\0\u0018ftypisom".getBytes(StandardCharsets.ISO_8859_1), 64);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // With a key other than KEY, the licence's key no longer decrypts the body back to this
        // header.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(key), "AES"), new IvParameterSpec(bytes(IV)));
        return write(new File(dir, name), cipher.doFinal(plain), licence);
    }

    static String videoLicence(String extra) {
        // Arrays.toString gives JSON arrays such as [1, 2, ..., 200]. extra is spliced in before
        // the closing brace, so it must begin with a comma, as in ,"demo":true.
        return "{\"ft\":\"vid\",\"a\":{\"data\":" + Arrays.toString(KEY) + "},\"b\":{\"data\":" + Arrays.toString(IV) + "}" + extra + "}";
    }

    static File write(File file, byte[] body, String licence) throws IOException {
        // Creates the folders named in the file name, such as sub/.
        file.getParentFile().mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body);
        // CryptoUtil keeps only what follows the last newline, so the licence itself must hold no
        // newline.
        out.write(("\n" + licence).getBytes(StandardCharsets.UTF_8));
        return Files.write(file.toPath(), out.toByteArray()).toFile();
    }

    private static byte[] bytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Starts Main with the storage stand-in and answers its folder picker with this folder. */
    static Main pick(File folder) {
        // Registers FolderProvider under AUTHORITY so that Main can resolve the tree URI built
        // below.
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
        Main main = Robolectric.setupActivity(Main.class);
        click(main, "Folder");
        Intent answer = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath()));
        // Answers the picker that Main started on the Folder click, as if the user had chosen this
        // folder.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, answer);
        return main;
    }

    /** Clicks the button showing this word. */
    static void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, and throws if no view shows the word.
        found.get(0).performClick();
    }

    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf also copes with adapters whose items are not strings.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Taps the row of this name and gives the intent it started, if any. */
    static Intent tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listView);
        int position = rows(activity).indexOf(name);
        // Calls the list's item listener as a touch would, with no row view.
        list.performItemClick(null, position, position);
        // Null when the tap started nothing, as for a file whose licence cannot be read.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A demo shows its notice, and its viewer closes 30 s later. */
    static void assertDemoCloses(Activity viewer) {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Stepping 29 s and then 1 s pins the close to the 30th second: not sooner and not later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(viewer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }
}
