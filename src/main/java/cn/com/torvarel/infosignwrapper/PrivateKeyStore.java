package cn.com.torvarel.infosignwrapper;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * This class represents the private key store, which is a set of files
 * containing private keys.
 */
public class PrivateKeyStore {

    private static final String TAG = "PrivateKeyStore";

    private static final String PRIVATE_KEYSTORE_DIRECTORY = "misc/credentials";
    /** The file extension for private key files */
    private static final String KEY_FILE_EXTENSION = ".pks";

    private static PrivateKeyStore mInstance = new PrivateKeyStore();

    private PrivateKeyStore() {
    }

    public static PrivateKeyStore getInstance() {
        return mInstance;
    }

    /**
     * Encodes a byte array into a String.
     * 
     * @param binaryData array of byte array to be appended and converted to a string
     * @return string containing hex values for every byte in binaryData.
     */
    public static String toHexString(byte[] binaryData) {
        // A null input gives null back, and an empty array gives "".
        if (binaryData == null) {
            return null;
        }
        int n = binaryData.length;
        StringBuilder sb = new StringBuilder(binaryData.length * 2);
        for (int i = 0; i < binaryData.length; i++) {
            // Masking with 0xff reads the byte as unsigned. For example, -1 becomes "ff" and 10
            // becomes "a", which the next step pads to "0a".
            String hex = Integer.toString(binaryData[i] & 0xff, 16);
            if (hex.length() == 1) {
                // Append leading zero.
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Put the provided private key into the private key store.
     * 
     * @param keyname key name
     * @throws NoSuchAlgorithmException
     */
    public void put(String keyname, byte[] keydata) throws NoSuchAlgorithmException {
        File keyFile = getKeyFile(keyname);

        // If the key already exists, don't overwrite it.
        if (keyFile.exists()) {
            return;
        } else {
            // Create the file.
            try {
              // If the file appears after the exists() check, createNewFile returns false. The
              // IllegalArgumentException thrown then is unchecked, so the IOException catch below
              // does not swallow it.
              if (!keyFile.createNewFile()) throw new IllegalArgumentException();
              FileOutputStream fos = new FileOutputStream(keyFile);
              try {
                fos.write(keydata);
                fos.flush();
                Util.sync(fos);
              } finally {
                fos.close();
              }
            } catch (IOException e) {
              Log.e(TAG, "put failed for " + keyname, e);
              keyFile.delete();
              throw new IllegalStateException(e);
            }
        }
    }


    /**
     * Retrieve key's file.
     * 
     * @param keyname
     * @return private key file.
     */
    private File getKeyFile(String keyname) {
        // Get the key's directory.
        File directory = Environment.getDataDirectory();
        // The leading slash in the child name does not make it absolute: File(File, String) joins
        // it under the data directory, so the key "k" maps to "data/k.pks" beneath that directory.
        File keyFile = new File(directory, "/data/" + keyname + KEY_FILE_EXTENSION);
        return keyFile;
    }

    /**
     * Get the hex-coded private key from the private key store.
     * 
     * @param keyname key name
     * @return hex-coded private key data.
     * @throws IOException
     */
    public String retrieveKeyHexString(String keyname) throws IOException {
        byte[] key = get(keyname);
        if (key != null) {
            return toHexString(key);
        }
        return null;
    }


    /**
     * Get the byte-array private key from the private key store.
     * 
     * @param keyname key name
     * @return byte-array private key data.
     * @throws IOException
     */
    public byte[] get(String keyname) throws IOException {
        Log.d(TAG,"#get keyName "+keyname);

        // Get the key's file.
        File keyFile = getKeyFile(keyname);

        // Read from file.
        byte[] key = null;
        // A missing key gives null rather than an exception, and retrieveKeyHexString passes that
        // null through.
        if (!keyFile.exists()) {
            Log.d(TAG,"# get !keyFile.exists ");
            return null;
        } else {
            key = Util.readFile(keyFile);
        }
        return key;
    }

    /**
     * Delete the private key from the private key store.
     * 
     * @param keyname
     */
    public void deleteKey(String keyname) {
        // Get the key's file.
        File keyFile = getKeyFile(keyname);

        // A missing key is a no-op, and the result of delete() is ignored.
        if (keyFile.exists()) {
            keyFile.delete();
        }
    }

}
