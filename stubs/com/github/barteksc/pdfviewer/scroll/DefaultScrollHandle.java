package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the PDF renderer's scroll handle: shows "page / pages" beside the view.
 */
public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
