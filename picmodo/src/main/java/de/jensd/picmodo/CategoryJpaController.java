/*
 * Gives access to Category rows through JpaController. Besides listing all rows, finding one by id
 * and counting, it lists the categories whose topLevel flag is true, passing the flag as a name
 * and value pair to the JPQL helper.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.Category;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class CategoryJpaController extends JpaController<Category> {

    public CategoryJpaController(EntityManagerFactory emf) {
        super(emf, Category.class);
    }

    public List<Category> findCategoryEntities() {
        return findEntities(true, -1, -1);
    }

    public Category findCategory(Long id) {
        return find(id);
    }

    public int getCategoryCount() {
        return count();
    }

    public List<Category> findCategoryTopLevelEntities() {
        return findEntities("SELECT c FROM Category c WHERE c.topLevel = :topLevel", "topLevel", Boolean.TRUE);
    }
}
