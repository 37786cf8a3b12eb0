package pdf;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the PDF renderer's scroll handle: shows "page / pages" beside the view.
 */
public class PdfScrollHandle extends TextView {

    public PdfScrollHandle(Context context) {
        super(context);
    }
}
