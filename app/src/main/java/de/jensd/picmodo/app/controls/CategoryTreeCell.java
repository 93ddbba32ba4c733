/*
 * Tree cell that labels each Category with its name and adds the category-tree-cell style class
 * for the style sheets.
 */
package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.entities.Category;

import javafx.scene.control.TreeCell;

/**
 * Shows a category by its name.
 */
public class CategoryTreeCell extends TreeCell<Category> {

    public CategoryTreeCell() {
        getStyleClass().add("category-tree-cell");
    }

    @Override
    protected void updateItem(Category category, boolean empty) {
        super.updateItem(category, empty);
        // Clearing the text on empty or null items keeps a recycled cell from showing a stale
        // category name.
        if (empty || category == null) {
            setText(null);
        } else {
            setText(category.getName());
        }
    }
}
