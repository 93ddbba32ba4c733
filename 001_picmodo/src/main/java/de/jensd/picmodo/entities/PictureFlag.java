package de.jensd.picmodo.entities;

import javax.persistence.Entity;
import javax.persistence.Version;

@Entity
public class PictureFlag extends BaseEntity {

    private String name;
    @Version
    private Long version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return name;
    }
}
