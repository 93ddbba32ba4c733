/*
 * A named, versioned flag that pictures link to many-to-many; toString returns the name.
 */
package de.jensd.picmodo.entities;

import javax.persistence.Entity;

@Entity
public class PictureFlag extends VersionedEntity {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
