/*
 * Lets the user pick a storage folder through the system document-tree picker, then browses it as
 * a list, opening subfolders in place and handing other files to a viewer chosen from their
 * licence JSON. onActivityResult receives the picked tree, and onTreeSelected takes persistable
 * read and write grants, pushes the root onto dirStack and calls showDirectory to fill the
 * ListView. dirStack holds the chain of open folders with the current one on top. Entering a
 * folder pushes it, and the back key or the action bar's up arrow pops it. The root is never
 * popped, so a further back leaves the activity.
 */
package com.valrotec.player;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ttdsoft.player.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

import androidx.documentfile.provider.DocumentFile;
import org.json.JSONException;
import support.FileListAdapter;

public class Main extends Activity {

    private Stack pathStack = new Stack();
    /**
     * Folders from the picked root down to the one on screen; onBackPressed never pops the bottom
     * entry.
     */
    private Stack<DocumentFile> dirStack = new Stack<DocumentFile>();

    private ActionBar actionBar;

    /**
     * Rebuilds the list for one folder without touching dirStack, so callers push or pop before
     * calling it. The click listener captures this call's own filtered list, so a clicked position
     * indexes the same entries the adapter shows.
     */
    public void showDirectory(DocumentFile folder) throws IOException {
        ArrayList<DocumentFile> items = new ArrayList<>();
        DocumentFile[] listFiles = folder.listFiles();

        // skip hidden entries and the system volume folder
        for (DocumentFile file : listFiles) {
            // Names starting with a dot are dropped, so .thumbnails is hidden while Movies is
            // kept.
            if (!file.getName().startsWith(".")) {
                // Among the remaining names, any that contain System Volume anywhere in the name
                // are skipped too.
                if (file.getName().contains("System Volume")) {
                    continue;
                }
                items.add(file);
            }
        }

        // Update the ListView to display the files
        ListView listView = findViewById(R.id.listView);

        FileListAdapter adapter = new FileListAdapter(this, items.toArray(new DocumentFile[0]));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> openEntry(items, parent, view, position, id));

    }

    // Opens a folder, or starts the viewer that matches the encrypted file's type
    private void openEntry(ArrayList<DocumentFile> items, AdapterView<?> parent, View view, int position, long id) {

            // position maps into the filtered list captured by showDirectory, which is in the same
            // order as the adapter's array.
            DocumentFile selectedFile = items.get(position);

            // The folder is pushed before it is shown, so onBackPressed can later pop back to its
            // parent.
            if (selectedFile.isDirectory()) {
                dirStack.push(selectedFile);
                try {
                    showDirectory(selectedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                try {
                    // Any failure in reading the licence, in parsing it, or in the key checks
                    // inside viewerIntent lands in the catch below and shows the not-encrypted
                    // message.
                    String json_data = CryptoUtil.readLicenseUri(String.valueOf(selectedFile.getUri()),getContentResolver());
                    Intent intent = viewerIntent(this, json_data, selectedFile.getUri().toString());
                    // A null intent means the value under ft is neither pdf nor vid, and the click
                    // is ignored with no message.
                    if (intent == null) {
                        return;
                    }
                    startActivity(intent);
                }
                catch (Exception e){
                    showToast("Not an Encrypted File");
                }
            }
    }

    /** The viewer's intent for a licence and the file's link, or null for an unknown "ft". Usb opens files through it too. */
    static Intent viewerIntent(Activity activity, String json_data, String link) throws JSONException {
        // Malformed JSON or a missing ft key throws JSONException to the caller instead of
        // returning null.
        JSONObject jsonObject = new JSONObject(json_data);
        String ft = jsonObject.getString("ft");
        Intent intent;
        // For pdf, only the string under p goes to the viewer, as its password. For vid, the whole
        // licence is passed on so Player can rebuild the key and IV itself.
        if(ft.equals("pdf")){
            Toast.makeText(activity, "PDF", Toast.LENGTH_SHORT).show();
            intent = new Intent(activity, PDFViewer.class);
            intent.putExtra("link",link);
            intent.putExtra("pass",jsonObject.getString("p"));
        }
        else if(ft.equals("vid")){
            Toast.makeText(activity, "Video", Toast.LENGTH_SHORT).show();
            // both key arrays must be present
            JSONObject a = jsonObject.getJSONObject("a");
            JSONObject b = jsonObject.getJSONObject("b");
            // The returned arrays are discarded. The calls run so that a missing array throws
            // here, before Player is started.
            a.getJSONArray("data");
            b.getJSONArray("data");

            intent = new Intent(activity, Player.class);
            intent.putExtra("link",link);
            intent.putExtra("json",json_data);
        }
        else{
            return null;
        }
        // optBoolean gives false when demo is absent, so ordinary licences open without the
        // viewers' 30 second close.
        intent.putExtra("demo", jsonObject.optBoolean("demo"));
        return intent;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void exit(View view) {
        finishAffinity();
    }

    public void internal(View view) {
        // The toast shows at once, because startActivityForResult returns before the picker does.
        openTreePicker();
        showToast("Here Now");
    }

    private static final int REQUEST_CODE_OPEN_TREE = 100;

    private void openTreePicker() {
        // Launch the document picker UI
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The picked tree comes back in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_OPEN_TREE);
    }

    private void onTreeSelected(Uri uri) throws IOException {
        // Persistable grants keep access to the tree across app restarts, not only for this
        // session.
        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        DocumentFile rootDir = DocumentFile.fromTreeUri(this, uri);

        // The check returns before dirStack is touched, so a failed pick leaves the browsing state
        // as it was.
        if (rootDir == null) {
            Log.e("MainActivity", "Root Dir Not Found");
            showToast("Root Dir Not Found");
            return;
        }

        // List the contents of the selected directory
        DocumentFile[] files = rootDir.listFiles();
        for (DocumentFile file : files) {
            Log.d("MainActivity", "files: " + file.getName());
        }

        // Pushed before showDirectory so the root sits at the bottom of dirStack. A second pick
        // stacks its root on top of the first.
        dirStack.push(rootDir);
        showDirectory(rootDir);
        Toast.makeText(this, "Selected directory: " + DocumentsContract.getTreeDocumentId(uri), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored.
        if (requestCode == REQUEST_CODE_OPEN_TREE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    Log.d("MainActivity", "Selected directory URI: " + treeUri.toString());
                    try {
                        onTreeSelected(treeUri);
                    } catch (IOException e) {
                        showToast("Cannot read the folder");
                    }
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Only a size above one pops. For example, root, Movies and Kids goes back to Movies, then
        // to root, and then the activity exits.
        if (dirStack.size() > 1) {
            try {
                dirStack.pop();
                showDirectory(dirStack.peek());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select);

        actionBar = getActionBar();
        // The up arrow is routed to onBackPressed by onOptionsItemSelected, so it steps out one
        // folder at a time.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false so the framework can still handle them.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public void usb(View view) {
        startActivity(new Intent(this, Usb.class));
        // finish removes this screen from the back stack, so backing out of Usb does not return
        // here.
        finish();
    }
}
