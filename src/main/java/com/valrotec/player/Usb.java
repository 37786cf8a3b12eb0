/*
 * Shows one folder of the attached drive at a time, keeping the folders opened on a stack so that
 * Back climbs out one level before leaving the screen. Choosing a file reads its license data
 * through CryptoUtil and passes it to Main.viewerIntent. onCreate must push the drive root before
 * any listing, because onBackPressed keeps that root at the bottom.
 */
package com.valrotec.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ttdsoft.player.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import usb.UsbEntry;
import usb.UsbFileInput;

/**
 * Browses the attached pen drive as Main browses a picked folder, and opens its encrypted files in
 * the viewers in "pd" mode, with the file's path on the drive as the link.
 */
public class Usb extends Activity {

    /** The root of the drive the latest Usb screen opened; the viewers search it for their link. */
    private static UsbEntry rootFolder;

    /**
     * Holds the folders opened from the root down, with the root never popped, so the top is the
     * folder being shown.
     */
    private Stack<UsbEntry> dirStack = new Stack<UsbEntry>();

    /**
     * Static, so every Usb screen shares it, and it stays null until an onCreate finds a drive.
     */
    public static UsbEntry getRootFolder() {
        return rootFolder;
    }

    /**
     * Each call replaces the list's adapter and click listener; an IOException from listFiles
     * leaves the previous list on screen.
     */
    public void showDirectory(UsbEntry folder) throws IOException {
        ArrayList<UsbEntry> items = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // skip hidden entries and the system volume folder, as Main does
        for (UsbEntry file : folder.listFiles()) {
            if (!file.getName().startsWith(".") && !file.getName().contains("System Volume")) {
                items.add(file);
                names.add(file.getName());
            }
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // items and names grow in step, so a row's position indexes its entry directly.
        listView.setOnItemClickListener((parent, view, position, id) -> openEntry(items.get(position)));
    }

    private void openEntry(UsbEntry selectedFile) {
        if (selectedFile.isDirectory()) {
            dirStack.push(selectedFile);
            try {
                showDirectory(selectedFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            String json_data;
            // The stream is closed before the viewer starts, and any read or parse failure falls
            // to the toast below.
            try (UsbFileInput in = new UsbFileInput(selectedFile)) {
                json_data = CryptoUtil.readLicense(in);
            }
            Intent intent = Main.viewerIntent(this, json_data, selectedFile.getAbsolutePath());
            // A null intent starts nothing and shows no message.
            if (intent != null) {
                intent.putExtra("pd", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            showToast("Not an Encrypted File");
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Example: root, A, B gives size 3; Back pops B and lists A; at size 1 the activity
        // closes.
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
        setContentView(R.layout.usb);
        try {
            // attachedDrive throws when no drive is attached, which leads to the toast and finish.
            rootFolder = UsbEntry.attachedDrive();
            dirStack.push(rootFolder);
            showDirectory(rootFolder);
        } catch (IOException e) {
            showToast("No USB Drive Found");
            finish();
        }
    }
}
