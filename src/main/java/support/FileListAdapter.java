package support;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.documentfile.provider.DocumentFile;

/**
 * Shows each entry of a folder by its name, in the order given.
 */
public class FileListAdapter extends ArrayAdapter<String> {

    public FileListAdapter(Context context, DocumentFile[] files) {
        super(context, android.R.layout.simple_list_item_1);
        for (DocumentFile file : files) {
            add(file.getName());
        }
    }
}
