/*
 * readLicenseUri opens a content URI and hands the stream to readLicense, which reads it to the
 * end and returns the bytes after the last '\n' as UTF-8 text. With no newline the whole input
 * comes back, and a trailing newline gives an empty string.
 */
package com.valrotec.player;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the licence of an encrypted file: the JSON text after the file's last '\n' byte.
 */
public class CryptoUtil {

    public static String readLicenseUri(String uri, ContentResolver contentResolver) throws IOException {
        try (InputStream in = contentResolver.openInputStream(Uri.parse(uri))) {
            return readLicense(in);
        }
    }

    public static String readLicense(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            for (int i = 0; i < n; i++) {
                if (buffer[i] == '\n') {
                    // Each newline drops what was gathered so far, so only the final line remains.
                    line.reset();
                } else {
                    line.write(buffer[i]);
                }
            }
        }
        return line.toString("UTF-8");
    }
}
