package support;

import com.valrotec.player.Player;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import source.DataSourceFactory;
import usb.UsbEntry;
import usb.UsbFileInput;

/**
 * Makes the video engine's sources: each decrypts the file with AES/CTR as it is read. The file
 * is the drive's entry when one is set, else the stream handed in for the first source and a
 * fresh stream on the video for any later one.
 */
public class EncryptedDataSourceFactory implements DataSourceFactory {

    private final UsbEntry file;
    private InputStream inputStream;
    private final Cipher cipher;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public EncryptedDataSourceFactory(UsbEntry file, InputStream inputStream, Cipher cipher, SecretKeySpec key, IvParameterSpec iv) {
        this.file = file;
        this.inputStream = inputStream;
        this.cipher = cipher;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public InputStream createDataSource() throws IOException {
        InputStream in;
        if (file != null) {
            in = new UsbFileInput(file);
        } else if (inputStream != null) {
            in = inputStream;
            inputStream = null;
        } else {
            in = Player.openVideoStream();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (GeneralSecurityException e) {
            in.close();
            throw new IOException(e);
        }
        return new CipherInputStream(in, cipher);
    }
}
