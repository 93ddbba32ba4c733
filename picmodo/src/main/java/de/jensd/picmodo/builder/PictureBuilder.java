/*
 * Fills in a Picture through chained calls and hands out that same Picture from build(). Most
 * methods overwrite one field through a setter. addCategory and addFlag instead go through the
 * picture's add methods, so repeated calls add entries. Because build() returns the instance the
 * builder holds, calls made after build() still change the returned picture.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;

import java.util.Date;

import javafx.scene.image.Image;

public class PictureBuilder {

    /**
     * The one picture this builder fills, created together with the builder.
     */
    private Picture picture = new Picture();

    protected PictureBuilder() {
        // not for public instantiation
    }

    public static PictureBuilder create() {
        return new PictureBuilder();
    }

    /**
     * Unlike the setters, each call adds another category through Picture.addCategory rather than
     * replacing one.
     */
    public PictureBuilder addCategory(Category category) {
        picture.addCategory(category);
        return this;
    }

    /**
     * Each call adds another flag through Picture.addFlag, like addCategory.
     */
    public PictureBuilder addFlag(PictureFlag flag) {
        picture.addFlag(flag);
        return this;
    }

    public PictureBuilder creationUser(AppUser user) {
        picture.setCreationUser(user);
        return this;
    }

    public PictureBuilder thumbnailImage(Image thumbnailImage) {
        picture.setThumbnailImage(thumbnailImage);
        return this;
    }

    public PictureBuilder creationDate(Date creationDate) {
        picture.setCreationDate(creationDate);
        return this;
    }

    public PictureBuilder shotDate(Date shotDate) {
        picture.setShotDate(shotDate);
        return this;
    }

    public PictureBuilder modificationDate(Date savingDate) {
        picture.setModificationDate(savingDate);
        return this;
    }

    public PictureBuilder modificationUser(AppUser user) {
        picture.setModificationUser(user);
        return this;
    }

    public PictureBuilder picturePath(String picturePath) {
        picture.setPicturePath(picturePath);
        return this;
    }

    public PictureBuilder pictureFileName(String pictureFileName) {
        picture.setPictureFileName(pictureFileName);
        return this;
    }

    public PictureBuilder originalPicture(String originalPicture) {
        picture.setOriginalPicture(originalPicture);
        return this;
    }

    public PictureBuilder origin(String origin) {
        picture.setOrigin(origin);
        return this;
    }

    /**
     * Forwards to setIsDeleted; the builder method drops the "is" prefix.
     */
    public PictureBuilder deleted(boolean isDeleted) {
        picture.setIsDeleted(isDeleted);
        return this;
    }

    public PictureBuilder description(String description) {
        picture.setDescription(description);
        return this;
    }

    public Picture build() {
        return picture;
    }
}
