/*
 * Builds JavaFX tree items of categories under a synthetic root category made with
 * CategoryBuilder. One method nests every category under its parent; the other attaches only
 * top-level categories to the root. Both sort a copy of the input first, so siblings keep the
 * categories' natural order and the caller's collection is left unsorted.
 */
package de.jensd.picmodo.app.tools;

import de.jensd.picmodo.builder.CategoryBuilder;
import de.jensd.picmodo.entities.Category;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

public class FXTreeUtils {

  public static TreeItem<Category> createCategoriesMap2Tree(Collection<Category> categories
  ) {
    List<Category> categoriesList = new ArrayList<>(categories);
    Collections.sort(categoriesList);
    TreeItem<Category> root = new TreeItem<>(
        CategoryBuilder.create().
        name("KATEGORIEN").
        root(true).build());
    // Maps each category id to its item; if two categories share an id, the later item replaces
    // the earlier one here.
    Map<Long, TreeItem<Category>> treeHelpMap = new HashMap<>();

    for (Category category : categoriesList) {
      TreeItem<Category> item = new TreeItem<>(category);
      treeHelpMap.put(category.getId(), item);
      if (category.isTopLevel()) {
        root.getChildren().add(item);
      }
    }

    // Linking runs as a second pass because a parent may sort after its child, so every item must
    // exist before any lookup.
    for (Category category : categoriesList) {
      Category parentCategory = category.getParent();
      if (parentCategory != null) {
        TreeItem<Category> parent = treeHelpMap.get(parentCategory.getId());
        TreeItem<Category> child = treeHelpMap.get(category.getId());
        // A parent missing from the input leaves the child unattached unless it is also top level.
        if (parent != null) {
          parent.getChildren().add(child);
          parent.setExpanded(true);
        }
      }
    }
    return root;
  }

  public static TreeItem<Category> createCategoriesMap2TopLevelTree(Collection<Category> categories
  ) {
    List<Category> categoriesList = new ArrayList<>(categories);
    Collections.sort(categoriesList);
    TreeItem<Category> root = new TreeItem<>(
        CategoryBuilder.create().
        name("KATEGORIEN").
        root(true).build());

    for (Category category : categoriesList) {
      if (category.isTopLevel()) {
        TreeItem<Category> item = new TreeItem<>(category);
        root.getChildren().add(item);
      }
    }
    return root;
  }
}
