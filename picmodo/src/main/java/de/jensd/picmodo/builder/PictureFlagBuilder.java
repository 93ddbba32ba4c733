/*
 * Fills in a PictureFlag through chained calls that set its name and creation and modification
 * data. build() returns the instance the builder has been changing.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.PictureFlag;

import java.util.Date;

public class PictureFlagBuilder {

    /**
     * The one flag this builder fills, created together with the builder.
     */
    private PictureFlag pictureFlag = new PictureFlag();

    protected PictureFlagBuilder() {
        // not for public instantiation
    }

    public static PictureFlagBuilder create() {
        return new PictureFlagBuilder();
    }

    public PictureFlagBuilder modificationDate(Date savingDate) {
        pictureFlag.setModificationDate(savingDate);
        return this;
    }

    public PictureFlagBuilder modificationUser(AppUser user) {
        pictureFlag.setModificationUser(user);
        return this;
    }

    public PictureFlagBuilder creationDate(Date creationDate) {
        pictureFlag.setCreationDate(creationDate);
        return this;
    }

    public PictureFlagBuilder creationUser(AppUser user) {
        pictureFlag.setCreationUser(user);
        return this;
    }

    public PictureFlagBuilder name(String name) {
        pictureFlag.setName(name);
        return this;
    }

    /**
     * Returns the held flag itself, so calling build() twice gives the same object.
     */
    public PictureFlag build() {
        return pictureFlag;
    }
}
