/*
 * Shows all categories in a read-only, single-selection tree. Selecting one asks AppController to
 * load that category's pictures and then calls goToPage. initialize only sets up cells, selection
 * mode and this object as the selection listener; the tree gets content only when
 * updateAvailableCategoriesTree is called.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.CategoryTreeCell;
import de.jensd.picmodo.app.tools.FXTreeUtils;
import de.jensd.picmodo.entities.Category;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class CategoriesTreeController implements Initializable, ChangeListener<TreeItem<Category>> {

  @FXML
  private TreeView<Category> categoriesTree;
  private ResourceBundle resourceBundle;
  private AppController appController;
  private ObservableList<Category> availableCategories;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    resourceBundle = resources;
    appController = AppController.get();

    categoriesTree.setCellFactory(new Callback<TreeView<Category>, TreeCell<Category>>() {
      @Override
      public TreeCell<Category> call(TreeView<Category> treeView) {
        return new CategoryTreeCell();
      }
    });
    categoriesTree.setEditable(false);
    categoriesTree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // This class is its own selection listener, so selection changes arrive in changed.
    categoriesTree.getSelectionModel().selectedItemProperty().addListener(this);
  }

  @Override
  public void changed(ObservableValue<? extends TreeItem<Category>> observable, TreeItem<Category> oldItem, TreeItem<Category> newItem) {
    // A null new item, as when the selection is cleared, loads nothing.
    if (newItem != null) {
      Category selectedCategory = newItem.getValue();
      appController.loadPicturesByCategory(selectedCategory);
      appController.goToPage(null);
    }
  }

  /**
   * runLater lets callers on any thread trigger the reload. Each call fetches the category list
   * again and replaces the root, which drops the current selection.
   */
  public void updateAvailableCategoriesTree() {
    // update the treeview in context of the FXThread
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        availableCategories = FXCollections.observableArrayList(appController.findCategoryEntities());
        TreeItem<Category> root = FXTreeUtils.createCategoriesMap2Tree(availableCategories);
        categoriesTree.setRoot(root);
        categoriesTree.getRoot().setExpanded(true);
      }
    });
  }
}
