package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Stand-in for the PDF renderer's view, under the member names its callers use. It opens the
 * document with PDFBox and the password, and keeps the page count, the current page, the position
 * offset (0 = start of the document, 1 = its end) and the zoom; it draws no pages.
 */
public class PDFView extends View {

    private int pageCount;
    private int currentPage;
    private float positionOffset;
    private float zoom = 1f;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPositionOffset(float offset) {
        positionOffset = Math.max(0f, Math.min(1f, offset));
        showPage(pageCount > 1 ? Math.round(positionOffset * (pageCount - 1)) : 0);
    }

    public void jumpTo(int page, boolean withAnimation) {
        showPage(Math.max(0, Math.min(pageCount - 1, page)));
        positionOffset = pageCount > 1 ? currentPage / (float) (pageCount - 1) : 0f;
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
    }

    /** Fits this page to the view's width, the base zoom, and goes to it. */
    public void fitToWidth(int page) {
        zoom = 1f;
        jumpTo(page, false);
    }

    public void resetZoom() {
        zoom = 1f;
    }

    private void showPage(int page) {
        currentPage = page;
        if (scrollHandle != null) {
            scrollHandle.setText(Math.min(page + 1, pageCount) + " / " + pageCount);
        }
    }

    public class Configurator {

        private final Uri uri;
        private final InputStream stream;
        private int defaultPage;
        private String password;
        private DefaultScrollHandle handle;

        private Configurator(Uri uri, InputStream stream) {
            this.uri = uri;
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.handle = handle;
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /** Display switches, which draw nothing here. */
        public Configurator b(boolean on) {
            return this;
        }

        public Configurator c(boolean on) {
            return this;
        }

        public Configurator h(boolean on) {
            return this;
        }

        /** Loads the document. A wrong password or a broken file leaves 0 pages. */
        public void load() {
            try (InputStream in = uri != null ? getContext().getContentResolver().openInputStream(uri) : stream;
                 PDDocument document = Loader.loadPDF(in.readAllBytes(), password)) {
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                pageCount = 0;
                Log.e("PDFView", "cannot open the document", e);
            }
            scrollHandle = handle;
            if (handle != null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).addView(handle);
            }
            jumpTo(defaultPage, false);
        }
    }
}
