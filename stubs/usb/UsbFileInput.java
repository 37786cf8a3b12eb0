package usb;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the drive driver's file stream: the bytes of an entry on the drive, opened at the
 * first read. A missing entry (null) fails when read.
 */
public class UsbFileInput extends InputStream {

    private final UsbEntry entry;
    private InputStream in;

    public UsbFileInput(UsbEntry entry) {
        this.entry = entry;
    }

    private InputStream in() throws IOException {
        if (in == null) {
            if (entry == null) {
                throw new FileNotFoundException("no such file on the drive");
            }
            in = new FileInputStream(entry.file);
        }
        return in;
    }

    @Override
    public int read() throws IOException {
        return in().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in().read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
