package usb;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the pen drive and its driver: a file or folder on the attached drive. The drive is
 * the folder of this machine that the system property "usb.drive" names.
 */
public class UsbEntry {

    private final File root;
    final File file;

    private UsbEntry(File root, File file) {
        this.root = root;
        this.file = file;
    }

    /** The attached drive's root; throws when no drive is attached. */
    public static UsbEntry attachedDrive() throws IOException {
        String drive = System.getProperty("usb.drive");
        if (drive == null || !new File(drive).isDirectory()) {
            throw new IOException("no USB drive attached");
        }
        File root = new File(drive);
        return new UsbEntry(root, root);
    }

    /** The entry at this path below this entry ("a/b.pdf" or "/a/b.pdf"), or null when absent. */
    public UsbEntry search(String path) throws IOException {
        File found = new File(file, path);
        return found.exists() ? new UsbEntry(root, found) : null;
    }

    public UsbEntry[] listFiles() throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + getAbsolutePath());
        }
        java.util.Arrays.sort(files);
        UsbEntry[] entries = new UsbEntry[files.length];
        for (int i = 0; i < files.length; i++) {
            entries[i] = new UsbEntry(root, files[i]);
        }
        return entries;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** The path from the drive's root, starting with "/". */
    public String getAbsolutePath() {
        return "/" + root.toPath().relativize(file.toPath());
    }
}
