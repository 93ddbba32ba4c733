/*
 * Builds sample entities through the builders: a fixed administrator account, and a picture record
 * whose thumbnail is read from a given file path while its other fields are constants or the
 * current time.
 */
package de.jensd.picmodo.utils;

import de.jensd.picmodo.builder.AppUserBuilder;
import de.jensd.picmodo.builder.PictureBuilder;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Picture;

import java.io.File;
import java.util.Date;

import javafx.scene.image.Image;

/**
 * Fabrik für Demo-Entities.
 */
public class DemoContentFactory {

    /**
     * Private Default-Konstruktor, damit kein Objekt der Fabrik erzeugt werden kann.
     */
    private DemoContentFactory() {
    }

    /**
     * Erzeugt einen Default-Admin-Benutzer.
     */
    public static AppUser createAdminAppUser() {
        // The admin flag is set explicitly, so the returned user has administrator rights.
        return AppUserBuilder.create()
                .fullname("Alex Sample")
                .login("alex")
                .admin(true)
                .password("CHANGE_ME")
                .build();
    }

    /**
     * Erzeugt ein Demo-Bild mit Thumbnail (Breite 250) aus der gegebenen Datei.
     */
    public static Picture createPicture(String originalPicture) {
        File imageFile = new File(originalPicture);
        // The image loader expects a URL string rather than a plain path, and File.toURI makes a
        // relative path absolute against the working directory first.
        String fileToLoad = imageFile.toURI().toString();
        // Height 0 with preserveRatio true derives the height from the aspect ratio, e.g. a
        // 1000x800 original becomes 250x200.
        Image thumbnail = new Image(fileToLoad, 250, 0, true, true);

        // Only the original path varies per call, so every demo picture shares the same file name
        // and folder.
        Picture picture = PictureBuilder.create()
                .shotDate(new Date())
                .description("This is the description")
                .deleted(false)
                .origin("Alex Sample")
                .creationDate(new Date())
                .originalPicture(originalPicture)
                .pictureFileName("picture.jpg")
                .picturePath("2012/05/05")
                .thumbnailImage(thumbnail)
                .modificationDate(new Date())
                .build();

        return picture;
    }
}
