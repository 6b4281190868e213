package cn.com.torvarel.infosignwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the private key store.
 */
public class Util {

    /** Forces the written key data down to the device. */
    public static void sync(FileOutputStream fos) throws IOException {
        fos.getFD().sync();
    }

    /** Reads a whole key file. */
    public static byte[] readFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = fis.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return data;
        } finally {
            fis.close();
        }
    }
}
