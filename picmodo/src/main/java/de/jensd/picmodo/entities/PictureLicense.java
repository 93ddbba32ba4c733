/*
 * A versioned license record with a name, holder, type and free-text description, which a picture
 * references many-to-one. Its toString is the name, so a license without a name prints as null.
 */
package de.jensd.picmodo.entities;

import javax.persistence.Entity;

@Entity
public class PictureLicense extends VersionedEntity {

    private String name;
    private String licenseHolderName;
    /**
     * Kept as free text; nothing here limits it to a set of values.
     */
    private String licenseType;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLicenseHolderName() {
        return licenseHolderName;
    }

    public void setLicenseHolderName(String licenseHolderName) {
        this.licenseHolderName = licenseHolderName;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name;
    }
}
