package de.jensd.picmodo.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.ExistenceChecking;
import org.eclipse.persistence.annotations.ExistenceType;

/**
 * Id, creation and modification data that every entity carries. Entities are equal when their ids
 * are, so objects loaded by different EntityManagers compare equal.
 */
@MappedSuperclass
// Entities loaded elsewhere are referenced by new ones, so their existence is asked of the
// database rather than of the cache.
@ExistenceChecking(ExistenceType.CHECK_DATABASE)
public abstract class BaseEntity implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    // The date alone, so queries can compare it with a yyyy-MM-dd literal.
    @Temporal(TemporalType.DATE)
    private Date creationDate;
    @ManyToOne
    private AppUser creationUser;
    @Temporal(TemporalType.TIMESTAMP)
    private Date modificationDate;
    @ManyToOne
    private AppUser modificationUser;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public AppUser getCreationUser() {
        return creationUser;
    }

    public void setCreationUser(AppUser creationUser) {
        this.creationUser = creationUser;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public AppUser getModificationUser() {
        return modificationUser;
    }

    public void setModificationUser(AppUser modificationUser) {
        this.modificationUser = modificationUser;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        Long otherId = ((BaseEntity) object).getId();
        if (id == null || otherId == null) {
            return this == object;
        }
        return id.equals(otherId);
    }
}
