/*
 * Gives access to PictureFlag rows through JpaController: all flags, one page of flags, one flag
 * by id, and the number of flags.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.PictureFlag;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class PictureFlagJpaController extends JpaController<PictureFlag> {

    public PictureFlagJpaController(EntityManagerFactory emf) {
        super(emf, PictureFlag.class);
    }

    public List<PictureFlag> findPictureFlagEntities() {
        return findEntities(true, -1, -1);
    }

    /**
     * For example, 10 and 0 return at most the first ten rows of an unordered select.
     */
    public List<PictureFlag> findPictureFlagEntities(int maxResults, int firstResult) {
        return findEntities(false, maxResults, firstResult);
    }

    public PictureFlag findPictureFlag(Long id) {
        return find(id);
    }

    public int getPictureFlagCount() {
        return count();
    }
}
