/*
 * Binds the generic JpaController to PictureLicense and gives its inherited find, list and count
 * helpers license-specific names, so callers never pass the entity class themselves.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.PictureLicense;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class PictureLicenseJpaController extends JpaController<PictureLicense> {

    public PictureLicenseJpaController(EntityManagerFactory emf) {
        super(emf, PictureLicense.class);
    }

    public List<PictureLicense> findPictureLicenseEntities() {
        return findEntities(true, -1, -1);
    }

    public List<PictureLicense> findPictureLicenseEntities(int maxResults, int firstResult) {
        // The caller's limit and offset go through in that order, together with false. The unpaged
        // form above passes true and -1 for both instead.
        return findEntities(false, maxResults, firstResult);
    }

    public PictureLicense findPictureLicense(Long id) {
        return find(id);
    }

    public int getPictureLicenseCount() {
        return count();
    }
}
