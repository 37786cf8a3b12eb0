/*
 * onCreate reads the extras, derives pageKey from the password, arms the demo close timer when
 * asked, opens the chosen source and starts loading at the saved page. onDestroy writes the
 * current page back under the same key. The D-pad keys page through the document, or nudge the
 * scroll position while zoomed. The center key steps through a four-state zoom cycle kept in
 * zoomStep.
 */
package com.valrotec.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.ttdsoft.player.R;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import usb.UsbEntry;
import usb.UsbFileInput;

/**
 * Shows a PDF from a content URI, or from a file on the USB root when the "pd" extra is set. The
 * last page viewed is remembered under a SHA-256 hash of the "pass" value.
 */
public class PDFViewer extends Activity {

    /**
     * Set in onCreate before either source is opened, so onDestroy can write through it even after
     * the USB branch bails out.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Lower-case hex SHA-256 of the password with leading zeros dropped by BigInteger, used as the
     * SharedPreferences key.
     */
    private String pageKey;
    /**
     * 0 means no zoom and the D-pad turns pages; 1 is 1.3x, 2 is 1.7x and 3 is fit to width. The
     * center key goes 0, 1, 2, 3 and back to 0.
     */
    int zoomStep=0;

    private boolean protectedMode;

    private PDFView pdfView;

    private void closeActivity(){
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Do nothing;
    }

    private void showDemoNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("You are viewing a DEMO file");
        builder.setMessage("The Window will close after 30 Secs, \nfor Full version go to www.fullversion.example");
        builder.setPositiveButton("OK", PDFViewer::dismissDialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // secure window and fullscreen view
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.pdflayout);
        pdfView= findViewById(R.id.pdfView);

        // Extracting the file link
        Bundle extras = getIntent().getExtras();
        String receivedString = extras.getString("link");
        String passw = extras.getString("pass");
        // The password's hash is the preferences key for the saved page, so files sharing a
        // password share one saved page.
        try {
            // Signum 1 makes BigInteger read the 32 digest bytes as a positive number. passw must
            // be non-null here or getBytes throws.
            pageKey = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(passw.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        protectedMode = extras.getBoolean("pd");
        if( extras.getBoolean("demo")) {
            // Set a timer to close the app after 30 sec
            Handler handler = new Handler();
            // The delayed finish fires 30000 ms later whether or not the notice is dismissed.
            handler.postDelayed(this::closeActivity, 30000);
            showDemoNotice();
        }

        // Read before the source is chosen so both branches start at the saved page, or at 0 when
        // none is stored.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        prefsEditor= sp.edit();

        PDFView.Configurator configurator;

        if(protectedMode){
            UsbEntry file;
            try {
                UsbEntry root = Usb.getRootFolder();
                Objects.requireNonNull(receivedString);
                // requireNonNull makes a missing link throw before search resolves the link as a
                // path under the USB root.
                file = root.search(receivedString);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Cannot read the USB Drive", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            UsbFileInput dataSource = new UsbFileInput(file);
            configurator=pdfView.fromStream(dataSource).defaultPage(sp.getInt(pageKey,0)).c(true).h(false);
        }
        else{
            Uri pdfUri = Uri.parse(receivedString);
            configurator = pdfView.fromUri(pdfUri).defaultPage(sp.getInt(pageKey, 0)).c(true).h(false);
        }

        configurator
                .scrollHandle(new DefaultScrollHandle(this) )
                .spacing(10)
                .password(passw)
                .b(true)
                .load();
    }

    protected void onDestroy() {
        // Stores the page the view is on as the value defaultPage reads next time.
        prefsEditor.putInt(pageKey,pdfView.getCurrentPage());
        prefsEditor.commit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:

                if (zoomStep != 0){
                    float offs = pdfView.getPositionOffset();
                    int pages = pdfView.getPageCount();
                    // The offset spans the whole document from 0 to 1, so this moves back a tenth
                    // of one page's share. With 20 pages that is 1/20 × 0.1 = 0.005.
                    pdfView.setPositionOffset((float) (offs - (1 / (float) pages) * 0.1));
                } else{
                    int page = pdfView.getCurrentPage();
                    // Without zoom the key moves one whole page, animated.
                    pdfView.jumpTo(page - 1, true);
                }

                return true;


            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (zoomStep != 0){
                    float offs = pdfView.getPositionOffset();
                    int pages = pdfView.getPageCount();
                    // Same step as the backward case, forward: 0.005 for a 20-page document.
                    pdfView.setPositionOffset((float) (offs + (1 / (float) pages) * 0.1));
                }  else {
                    int page = pdfView.getCurrentPage();
                    pdfView.jumpTo(page + 1, true);
                }
                return true;


            case KeyEvent.KEYCODE_DPAD_CENTER:

                if (zoomStep == 0){
                    pdfView.zoomTo(1.3f);
                    zoomStep = 1;
                } else if (zoomStep ==1){
                    pdfView.zoomTo(1.7f);
                    zoomStep = 2;
                } else if (zoomStep ==2){
                    int page = pdfView.getCurrentPage();
                    float offs = pdfView.getPositionOffset();
                    // fitToWidth repositions the view, so the offset read just before is reapplied
                    // to keep the reading place.
                    pdfView.fitToWidth(page);
                    pdfView.setPositionOffset(offs);
                    zoomStep = 3;
                } else {
                    pdfView.resetZoom();
                    zoomStep = 0;
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Passed to Activity's default handling while the key is reported as consumed.
                super.onKeyDown(keyCode,event);
                return true;

            default:
                // Unhandled keys return false so the system and views can still act on them.
                return false;
        }
    }
}
