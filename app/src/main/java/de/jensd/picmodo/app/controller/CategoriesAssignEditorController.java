/*
 * Drives a modal dialog where the user moves categories between an available tree and an assigned
 * tree, then writes the assigned set back into the caller's list. initialize builds the two
 * observable lists and wires the buttons, so startEdit must come after it. startEdit loads both
 * lists from AppController and shows the pane. Any change to either list schedules a rebuild of
 * its tree on the FX thread. Apply copies the assigned list into the caller's list and cancel just
 * hides the pane, leaving the caller's list as it was.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.CategoryTreeCell;
import de.jensd.picmodo.app.tools.FXTreeUtils;
import de.jensd.picmodo.entities.Category;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class CategoriesAssignEditorController implements Initializable {

  private ResourceBundle resourceBundle;
  private AppController appController;
  @FXML
  private Button cancelButton;
  @FXML
  private Button applyButton;
  @FXML
  private Button addCategoriesButton;
  @FXML
  private Button removeCategoriesButton;
  @FXML
  private TreeView<Category> availableCategoriesTree;
  @FXML
  private TreeView<Category> assignedCategoriesTree;
  private ObservableList<Category> assignedCategories;
  private ObservableList<Category> availableCategories;
  /**
   * The caller's list is written only by applyChanges.
   */
  private ObservableList<Category> categoriesToEditCallback;
  private EventHandler<ActionEvent> applyChangesEvent;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    resourceBundle = resources;
    appController = AppController.get();
    assignedCategories = FXCollections.observableArrayList();
    availableCategories = FXCollections.observableArrayList();
    // Each single add or remove fires this listener, so every change schedules its own tree
    // rebuild.
    assignedCategories.addListener(new ListChangeListener<Category>() {
      @Override
      public void onChanged(ListChangeListener.Change<? extends Category> change) {
        updateAssignedCategoriesTree();

      }
    });

    availableCategories.addListener(new ListChangeListener<Category>() {
      @Override
      public void onChanged(ListChangeListener.Change<? extends Category> change) {
        updateAvailableCategoriesTree();
      }
    });

    cancelButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        cancelEdit();
      }
    });

    applyButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        applyChanges();
      }
    });

    availableCategoriesTree.setCellFactory(new Callback<TreeView<Category>, TreeCell<Category>>() {
      @Override
      public TreeCell<Category> call(TreeView<Category> treeView) {
        return new CategoryTreeCell();
      }
    });
    assignedCategoriesTree.setCellFactory(new Callback<TreeView<Category>, TreeCell<Category>>() {
      @Override
      public TreeCell<Category> call(TreeView<Category> treeView) {
        return new CategoryTreeCell();
      }
    });
    addCategoriesButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        addSelectedCategories();
      }
    });
    removeCategoriesButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        removeSelectedCategories();
      }
    });
    availableCategoriesTree.setEditable(false);
    // Multiple selection lets one add or remove click move several categories.
    availableCategoriesTree.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    assignedCategoriesTree.setEditable(false);
    assignedCategoriesTree.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
  }

  /**
   * An empty caller list starts with all top-level categories preassigned. setAll fires the list
   * listeners, so both trees are rebuilt after this call.
   */
  public void startEdit(ObservableList<Category> categoriesToEditCallback) {
    this.categoriesToEditCallback = categoriesToEditCallback;
    if (categoriesToEditCallback.isEmpty()) {
      assignedCategories.setAll(appController.findCategoryTopLevelEntities());
    } else {
      assignedCategories.setAll(categoriesToEditCallback);
    }

    // This loads every category, including assigned ones; the available-tree rebuild strips the
    // assigned non-top-level ones again.
    availableCategories.setAll(appController.findCategoryEntities());

    // Clear selections left over from an earlier session, so add and remove act only on new picks.
    availableCategoriesTree.getSelectionModel().clearSelection();
    assignedCategoriesTree.getSelectionModel().clearSelection();
    appController.showModalMessage(appController.getScreens().getCategoriesAssignPane());
  }

  public void cancelEdit() {
    appController.hideModalMessage();
  }

  public void applyChanges() {
    // setAll replaces the caller's contents in one change, which that list's own listeners see.
    categoriesToEditCallback.setAll(assignedCategories);
    appController.hideModalMessage();
  }

  public void addSelectedCategories() {
    ObservableList<TreeItem<Category>> selectedItems = availableCategoriesTree.getSelectionModel().getSelectedItems();
    for (TreeItem<Category> treeItem : selectedItems) {
      addHierarchy(treeItem);
    }
  }

  /**
   * Walks up from the selected item so a child is never assigned without its ancestors. For C
   * under B under top-level A, the walk assigns C and B and drops them from the available list,
   * then assigns A but keeps it available. It stops at an item that is already assigned, one whose
   * category reports isRoot, or one with no parent.
   */
  private void addHierarchy(TreeItem<Category> treeItem) {
    if (!assignedCategories.contains(treeItem.getValue())
        && !treeItem.getValue().isRoot()) { // add only items which are not already in list
      assignedCategories.add(treeItem.getValue());
      if (!treeItem.getValue().isTopLevel()) {
        // Top-level categories stay in the available list, so they still show in the available
        // tree.
        availableCategories.remove(treeItem.getValue()); // remove only childs (keep top-level categories)
      }
      if (treeItem.getParent() != null) {
        addHierarchy(treeItem.getParent());
      }
    }
  }

  /**
   * Only the selected items are removed. Assigned descendants stay, so removing B leaves its child
   * C assigned. Top-level categories cannot be removed here.
   */
  public void removeSelectedCategories() {
    ObservableList<TreeItem<Category>> selectedItems = assignedCategoriesTree.getSelectionModel().getSelectedItems();
    for (TreeItem<Category> treeItem : selectedItems) {
      if (!treeItem.getValue().isTopLevel()) { // keep top-level categories assigned, remove childs
        assignedCategories.remove(treeItem.getValue());
        availableCategories.add(treeItem.getValue());
      }
    }
  }

  public void updateAssignedCategoriesTree() {
    // update the treeview in context of the FXThread
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // Rebuilding the whole tree from the list replaces the root item; expanding the root makes
        // its first level visible.
        if (assignedCategories != null) {
          TreeItem<Category> root = FXTreeUtils.createCategoriesMap2Tree(assignedCategories);
          assignedCategoriesTree.setRoot(root);
          assignedCategoriesTree.getRoot().setExpanded(true);
        }
      }
    });
  }

  public void updateAvailableCategoriesTree() {
    // update the treeview in context of the FXThread
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        if (availableCategories != null) {
          // wipe already assigned (non top-level) categories from the available ones
          for (Category category : assignedCategories) {
            if (!category.isTopLevel()) {
              availableCategories.remove(category);
            }
          }
          TreeItem<Category> root = FXTreeUtils.createCategoriesMap2Tree(availableCategories);
          availableCategoriesTree.setRoot(root);
          availableCategoriesTree.getRoot().setExpanded(true);
        }
      }
    });
  }
}
