/*
 * Fills in a PictureLicense through chained calls that pass each argument to the matching setter
 * and return the builder. build() returns the same license the builder holds, so later calls keep
 * changing it.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.PictureLicense;

import java.util.Date;

public class PictureLicenseBuilder {

    /**
     * The one license this builder fills, created together with the builder.
     */
    private PictureLicense license = new PictureLicense();

    protected PictureLicenseBuilder() {
        // not for public instantiation
    }

    public static PictureLicenseBuilder create() {
        return new PictureLicenseBuilder();
    }

    public PictureLicenseBuilder modificationDate(Date savingDate) {
        license.setModificationDate(savingDate);
        return this;
    }

    public PictureLicenseBuilder modificationUser(AppUser user) {
        license.setModificationUser(user);
        return this;
    }

    public PictureLicenseBuilder creationDate(Date creationDate) {
        license.setCreationDate(creationDate);
        return this;
    }

    public PictureLicenseBuilder creationUser(AppUser user) {
        license.setCreationUser(user);
        return this;
    }

    public PictureLicenseBuilder name(String name) {
        license.setName(name);
        return this;
    }

    /**
     * Sets the license holder's name, separate from the license's own name set by name().
     */
    public PictureLicenseBuilder licenseHolderName(String name) {
        license.setLicenseHolderName(name);
        return this;
    }

    public PictureLicenseBuilder licenseType(String type) {
        license.setLicenseType(type);
        return this;
    }

    public PictureLicenseBuilder description(String description) {
        license.setDescription(description);
        return this;
    }

    /**
     * Returns the held license itself, not a copy.
     */
    public PictureLicense build() {
        return license;
    }
}
