package de.jensd.picmodo.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

/**
 * Util-Klasse zum Laden von Thumbnails und zur Verschlüsselung der Passwörter.
 */
public class StorageUtils {

    /**
     * Algorithmus, mit welchem die Passwörter verschlüsselt werden.
     */
    public static final String PASSWORD_ENCRYPTION_ALGORITHM = "MD5";

    /**
     * Loads the image file scaled to the given width while reading.
     * @param pathToOriginal
     * @param width
     * @return thumbnail image 
     * @throws IOException
     */
    public static Image loadThumbnail(File pathToOriginal, int width) throws IOException {
        Image image = new Image(pathToOriginal.toURI().toString(), width, 0, true, false);
        return image;
    }

    /**
     * Verschlüsselt das gegebene Passwort zur sicheren Datenhaltung.
     * 
     * @param password Passwort, dass verschlüsselt werden soll
     * @return verschlüsseltes Passwort, MD5 Hash als String
     */
    public static String encryptPassword(final String password) {
        StringBuilder returnStr = new StringBuilder();
        try {
            MessageDigest messagedigest = MessageDigest.getInstance(PASSWORD_ENCRYPTION_ALGORITHM);
            messagedigest.update(password.getBytes());
            byte digest[] = messagedigest.digest();
            for (int i = 0; i < digest.length; ++i) {
                String s = Integer.toHexString(digest[i] & 0xFF);
                returnStr.append(s);
            }
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(StorageUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return returnStr.toString();
    }
}
