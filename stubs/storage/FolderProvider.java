package storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for the phone's storage provider (a host part): answers the document-tree URIs that
 * DocumentFile queries over folders of this machine, the document id being a file's path. A plain
 * ContentProvider, since Robolectric's DocumentsProvider query is final and throws.
 */
public class FolderProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(DocumentsContract.getDocumentId(uri));
        File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[] {file};
        MatrixCursor cursor = new MatrixCursor(projection);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                // Every file is typed application/octet-stream, where the phone's storage provider
                // derives the type from the file's extension.
                cursor.newRow()
                        .add(Document.COLUMN_DOCUMENT_ID, f.getPath())
                        .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
        }
        return cursor;
    }

    /**
     * Ignores the mode and always opens read-only, unlike the phone's storage provider, which also
     * opens files for writing.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
