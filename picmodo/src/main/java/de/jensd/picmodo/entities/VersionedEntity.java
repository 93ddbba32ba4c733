package de.jensd.picmodo.entities;

import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/**
 * An entity whose editors copy the stored version back after an edit; a new one has none.
 */
@MappedSuperclass
public abstract class VersionedEntity extends BaseEntity {

    @Version
    private Long version;

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
