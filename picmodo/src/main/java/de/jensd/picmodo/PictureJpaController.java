/*
 * Gives access to Picture rows through JpaController. Pictures can be listed all together, by a
 * JPQL string built by SearchCriteria or given directly, or by category. Every query goes through
 * the shared JPQL helper without parameters, except the query by category.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class PictureJpaController extends JpaController<Picture> {

    public PictureJpaController(EntityManagerFactory emf) {
        super(emf, Picture.class);
    }

    public List<Picture> findPictureEntities() {
        return findEntities(true, -1, -1);
    }

    public Picture findPicture(Long id) {
        return find(id);
    }

    public int getPictureCount() {
        return count();
    }

    public List<Picture> findPictureEntities(SearchCriteria searchCriteria) {
        // createQuery yields a complete JPQL string, which runs with no parameters bound.
        return findEntities(searchCriteria.createQuery());
    }

    public List<Picture> findPictureEntities(String jpql) {
        return findEntities(jpql);
    }

    public List<Picture> findPictureByCategory(Category category) {
        // category must not be null, because its id is read here. DISTINCT removes any repeated
        // rows the join could produce.
        return findEntities("SELECT DISTINCT p FROM Picture p JOIN p.categories c WHERE c.id = :categoryId", "categoryId", category.getId());
    }
}
