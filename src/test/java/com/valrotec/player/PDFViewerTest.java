/*
 * Opens a four-page, password-protected PDF through Main's tap, as a user would, and checks the
 * viewer running on the PDFView stub. It covers the page count, paging by key, the zoom cycle,
 * saving the last page, a wrong password and the demo timer. The stub keeps the page, offset and
 * zoom as plain numbers, so the checks read them back exactly.
 */
package com.valrotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.github.barteksc.pdfviewer.PDFView;
import com.ttdsoft.player.R;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<PDFViewer> open(String password, String licence) throws Exception {
        Fixtures.pdf(tmp.getRoot(), "doc.pdf", password, 4, licence);
        // Builds the viewer from the intent Main started for the tap, so the licence reaches the
        // viewer just as Main passes it on.
        return Robolectric.buildActivity(PDFViewer.class, Fixtures.tap(Fixtures.pick(tmp.getRoot()), "doc.pdf")).setup();
    }

    private static PDFView press(PDFViewer viewer, int keyCode) {
        // Each handled key must report true, meaning it was consumed.
        assertTrue(viewer.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        return viewer.findViewById(R.id.pdfView);
    }

    @Test
    public void opensAtTheSavedPagePagesZoomsAndSavesThePage() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
        ActivityController<PDFViewer> controller = open("secret", "{\"ft\":\"pdf\",\"p\":\"secret\"}");
        // Moves to page 1 and closes, so the second open checks that the saved page is restored.
        press(controller.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        controller.destroy();
        controller = open("secret", "{\"ft\":\"pdf\",\"p\":\"secret\"}");
        PDFViewer viewer = controller.get();
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        assertEquals(4, pdf.getPageCount());
        assertEquals(1, pdf.getCurrentPage());
        // Right and down go forward a page, and left and up go back one.
        assertEquals(2, press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT).getCurrentPage());
        assertEquals(3, press(viewer, KeyEvent.KEYCODE_DPAD_DOWN).getCurrentPage());
        assertEquals(2, press(viewer, KeyEvent.KEYCODE_DPAD_LEFT).getCurrentPage());
        assertEquals(1, press(viewer, KeyEvent.KEYCODE_DPAD_UP).getCurrentPage());

        // Centre steps the zoom: 1.3, then 1.7, then back to 1.
        assertEquals(1.3f, press(viewer, KeyEvent.KEYCODE_DPAD_CENTER).getZoom(), 0f);
        // While zoomed, right moves the offset by 0.025 (0.1f / 4) and leaves the page at 1.
        float offset = pdf.getPositionOffset() + 0.1f / 4;
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pdf.getCurrentPage());
        assertEquals(offset, pdf.getPositionOffset(), 1e-6);
        assertEquals(1.7f, press(viewer, KeyEvent.KEYCODE_DPAD_CENTER).getZoom(), 0f);
        assertEquals(1f, press(viewer, KeyEvent.KEYCODE_DPAD_CENTER).getZoom(), 0f);
        // Back at zoom 1, the panned offset is kept.
        assertEquals(offset, pdf.getPositionOffset(), 1e-6);
        press(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT).getCurrentPage());

        // Destroying the viewer saves the page: exactly one stored value, 2, and no key named
        // after the password.
        controller.destroy();
        // the page is saved, but not under the password
        assertEquals("[2]", prefs.getAll().values().toString());
        assertFalse(prefs.contains("secret"));
    }

    @Test
    public void aWrongPasswordGivesNoPages() throws Exception {
        PDFViewer viewer = open("secret", "{\"ft\":\"pdf\",\"p\":\"wrong\"}").get();
        // PDFBox rejects the wrong password, and the stub then reports 0 pages.
        assertEquals(0, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());
    }

    @Test
    public void aDemoShowsTheNoticeAndClosesAfter30Seconds() throws Exception {
        Fixtures.assertDemoCloses(open("secret", "{\"ft\":\"pdf\",\"p\":\"secret\",\"demo\":true}").get());
    }
}
