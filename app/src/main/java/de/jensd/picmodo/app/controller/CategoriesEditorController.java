/*
 * Lets the user create, rename and delete categories in one tree backed by AppController's
 * category map. The buttons and each cell's context menu call the same add, rename and delete
 * actions. New categories are inserted into the tree, created through AppController, then put into
 * the map under their id. A listener on the map rebuilds the whole tree from the map values on
 * every change, so the tree always follows the map. Renames run through the cell's edit mode and
 * are saved with AppController.edit on commit.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.tools.FXTreeUtils;
import de.jensd.picmodo.builder.CategoryBuilder;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.exceptions.NonexistentEntityException;

import java.net.URL;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.MapChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

public class CategoriesEditorController implements Initializable {

  @FXML
  private TreeView<Category> categoriesTreeView;
  @FXML
  private Button addButton;
  @FXML
  private Button renameButton;
  @FXML
  private Button deleteButton;
  @FXML
  private Button addTopLevelButton;
  private ResourceBundle resourceBundle;
  private AppController appController;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    resourceBundle = resources;
    appController = AppController.get();

    categoriesTreeView.setCellFactory(new Callback<TreeView<Category>, TreeCell<Category>>() {
      @Override
      public TreeCell<Category> call(TreeView<Category> treeView) {
        return new EditableCategoryTreeCell();
      }
    });
    attachActions();

    // Every put or remove rebuilds the tree, so the items the add and delete actions change by
    // hand are replaced by freshly built ones.
    appController.getCategories().addListener(new MapChangeListener<Long, Category>() {
      @Override
      public void onChanged(MapChangeListener.Change<? extends Long, ? extends Category> change) {
        updateCategoriesTree();
      }
    });
    // Fill the tree once now, because the listener reacts only to later changes.
    updateCategoriesTree();
  }

  public void updateCategoriesTree() {
    Collection<Category> categories = appController.getCategories().values();
    if (categories != null) {
      TreeItem<Category> root = FXTreeUtils.createCategoriesMap2Tree(categories);
      categoriesTreeView.setRoot(root);
    }
    categoriesTreeView.getRoot().setExpanded(true);
  }

  private void attachActions() {
    addTopLevelButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        addTopLevelAction();
      }
    });
    addButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // With nothing selected, this passes null and addCategoryAction returns without adding.
        addCategoryAction(categoriesTreeView.getSelectionModel().selectedItemProperty().getValue());
      }
    });
    renameButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // This switches the selected row's cell into edit mode, which runs
        // EditableCategoryTreeCell.startEdit.
        categoriesTreeView.edit(categoriesTreeView.getSelectionModel().getSelectedItem());
      }
    });
    deleteButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        deleteCategoryTreeItemAction(categoriesTreeView.getSelectionModel().selectedItemProperty().getValue());
      }
    });
  }

  private void addTopLevelAction() {
    // A top-level category has no parent and is inserted directly under the tree's root item.
    Category newCategory = CategoryBuilder.create().name("New Toplevel").parent(null).topLevel(true).build();
    TreeItem<Category> newItem = new TreeItem<Category>(newCategory);
    categoriesTreeView.getRoot().getChildren().add(newItem);
    newItem.setExpanded(true);

    // create runs before put, so the map key is whatever id getId returns once create has handled
    // the category.
    appController.create(newCategory);
    appController.getCategories().put(newCategory.getId(), newCategory);
  }

  private void addCategoryAction(TreeItem<Category> parentTreeItem) {
    // nothing selected, or an empty cell's menu
    if (parentTreeItem == null) {
      return;
    }
    Category parent = parentTreeItem.getValue();
    // The new child refers to the selected item's category as its parent.
    Category newCategory = CategoryBuilder.create().name("New Category").parent(parent).topLevel(false).build();
    TreeItem<Category> newItem = new TreeItem<Category>(newCategory);
    parentTreeItem.getChildren().add(newItem);
    parentTreeItem.setExpanded(true);

    appController.create(newCategory);
    appController.getCategories().put(newCategory.getId(), newCategory);
  }

  /**
   * Exceptions from edit are logged, not passed on to the caller.
   */
  private void updateCategoryAction(final Category newCategory) {
    try {
      appController.edit(newCategory);
    } catch (Exception ex) {
      Logger.getLogger(CategoriesEditorController.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  private void deleteCategoryTreeItemAction(TreeItem<Category> categoryItem) {
    // nothing selected, or the root, which is no stored category
    if (categoryItem == null || categoryItem.getParent() == null) {
      return;
    }
    // The item is unhooked from its parent in the tree first; deleteCategoryAction then updates
    // the map and storage.
    categoryItem.getParent().getChildren().remove(categoryItem);
    deleteCategoryAction(categoryItem.getValue());
  }

  private void deleteCategoryAction(final Category category) {
    // Removing the map entry first triggers the tree rebuild. If delete then fails with
    // NonexistentEntityException, the failure is only logged and the entry stays gone from the
    // map.
    appController.getCategories().remove(category.getId());
    try {
      appController.delete(category);
    } catch (NonexistentEntityException ex) {
      Logger.getLogger(CategoriesEditorController.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Cell that shows a category name, offers add, rename and delete in a context menu, and swaps in
   * a text field while editing. Style classes mark empty, top-level and child rows.
   */
  private final class EditableCategoryTreeCell extends TreeCell<Category> {

    /**
     * One menu per cell, reused as the cell shows different items. Its actions read the cell's
     * current item at click time.
     */
    private ContextMenu menu = new ContextMenu();
    private TextField nameTextField;

    public EditableCategoryTreeCell() {
      MenuItem addItem = new MenuItem(resourceBundle.getString("categories.editor.add"));
      addItem.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          addCategoryAction(EditableCategoryTreeCell.this.getTreeItem());
        }
      });
      MenuItem renameItem = new MenuItem(resourceBundle.getString("categories.editor.rename"));
      renameItem.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          getTreeView().edit(EditableCategoryTreeCell.this.getTreeItem());
        }
      });
      MenuItem deleteItem = new MenuItem(resourceBundle.getString("categories.editor.delete"));
      deleteItem.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          // This path changes only the map and storage; the map listener's rebuild then drops the
          // row from the tree.
          deleteCategoryAction(EditableCategoryTreeCell.this.getItem());
        }
      });

      menu.getItems().addAll(addItem, renameItem, deleteItem);
    }

    @Override
    public void startEdit() {
      super.startEdit();

      // The text field is created on first edit and reused by later edits in this cell.
      if (nameTextField == null) {
        createNameTextField();
      }
      // Refilled on every edit, because a reused cell may now show another category.
      nameTextField.setText(getString());

      setText(null);
      setGraphic(nameTextField);
      // Selecting all the text makes typing replace the old name.
      nameTextField.selectAll();
      nameTextField.requestFocus();
    }

    @Override
    public void cancelEdit() {
      super.cancelEdit();

      // Restores the name label and the tree item's graphic in place of the text field.
      setText(getItem().getName());
      setGraphic(getTreeItem().getGraphic());
    }

    @Override
    public void commitEdit(Category category) {
      // super.commitEdit ends editing. A failed save is logged and the new name stays on the
      // category object.
      super.commitEdit(category);
      try {
        appController.edit(category);
      } catch (NonexistentEntityException ex) {
        Logger.getLogger(CategoriesEditorController.class.getName()).log(Level.SEVERE, null, ex);
      } catch (Exception ex) {
        Logger.getLogger(CategoriesEditorController.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    private void createNameTextField() {
      nameTextField = new TextField(getString());
      // Only Enter and Escape are handled. Enter writes the text into the category's name before
      // committing, so the committed value is the same category instance carrying the new name.
      nameTextField.setOnKeyReleased(new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
          if (event.getCode() == KeyCode.ENTER) {
            getItem().setName(nameTextField.getText());
            commitEdit(getItem());
          } else if (event.getCode() == KeyCode.ESCAPE) {
            cancelEdit();
          }
        }
      });
    }

    private String getString() {
      // An empty cell has no item, so the text field gets an empty string.
      return getItem() == null ? "" : getItem().getName();
    }

    @Override
    protected void updateItem(Category item, boolean empty) {
      super.updateItem(item, empty);
      // a reused cell drops the style of the item it showed before
      getStyleClass().removeAll("category-tree-cell-empty", "category-tree-cell-toplevel", "category-tree-cell");
      // Empty rows get no text, graphic or menu, so blank space offers no actions.
      if (empty) {
        setText(null);
        setGraphic(null);
        setContextMenu(null);
        getStyleClass().addAll("category-tree-cell-empty");
      } else {
        // While editing, an update such as a scroll keeps the text field showing and refreshes its
        // text.
        if (isEditing()) {
          if (nameTextField != null) {
            nameTextField.setText(getString());
          }
          setText(null);
          setGraphic(nameTextField);
        } else {
          setText(item.getName());
          setGraphic(getTreeItem().getGraphic());
          setContextMenu(menu);
          // The style class depends on topLevel, after the old classes were removed above.
          if (item.isTopLevel()) {
            getStyleClass().addAll("category-tree-cell-toplevel");
          } else {
            getStyleClass().addAll("category-tree-cell");
          }
        }
      }
    }
  }
}
