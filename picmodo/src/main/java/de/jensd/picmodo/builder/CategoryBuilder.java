/*
 * Fills in a Category through chained calls that pass each argument to the matching Category
 * setter and return the builder. build() hands out the same Category the builder holds, so later
 * calls keep changing it. A parent category can be linked through parent() to form a tree.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;

import java.util.Date;

public class CategoryBuilder {

    /**
     * The one category this builder fills, created together with the builder.
     */
    private Category category = new Category();

    protected CategoryBuilder() {
        // not for public instantiation
    }

    public static CategoryBuilder create() {
        return new CategoryBuilder();
    }

    public CategoryBuilder topLevel(boolean isTopLevel) {
        category.setTopLevel(isTopLevel);
        return this;
    }

    public CategoryBuilder root(boolean isRoot) {
        category.setRoot(isRoot);
        return this;
    }

    public CategoryBuilder modificationDate(Date savingDate) {
        category.setModificationDate(savingDate);
        return this;
    }

    public CategoryBuilder modificationUser(AppUser user) {
        category.setModificationUser(user);
        return this;
    }

    public CategoryBuilder creationDate(Date creationDate) {
        category.setCreationDate(creationDate);
        return this;
    }

    public CategoryBuilder creationUser(AppUser user) {
        category.setCreationUser(user);
        return this;
    }

    public CategoryBuilder name(String name) {
        category.setName(name);
        return this;
    }

    /**
     * Only sets the reference on this category; whatever the parent does with it is up to
     * Category.setParent.
     */
    public CategoryBuilder parent(Category parentCategory) {
        category.setParent(parentCategory);
        return this;
    }

    public Category build() {
        return category;
    }
}
