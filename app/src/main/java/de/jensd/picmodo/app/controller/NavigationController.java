/*
 * Builds a navigation panel whose center switches among a page tree, a category tree and a search
 * pane, chosen by three toggle buttons in one group that each carry their view as user data.
 * Selecting a page item sends the app controller to that page and, for four picture pages,
 * triggers the matching picture load. Selecting a category loads that category's pictures and
 * shows a filtered browser page. initialize must run before either update method, because it
 * creates both trees. updateNavigationTree rebuilds the page tree for the current user's roles,
 * and updateAvailableCategoriesTree refills the category tree from findCategoryEntities.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.Screens;
import de.jensd.picmodo.app.controls.CategoryPage;
import de.jensd.picmodo.app.controls.CategoryTreeCell;
import de.jensd.picmodo.app.controls.NavigationTreeCell;
import de.jensd.picmodo.app.controls.Page;
import de.jensd.picmodo.app.controls.PageFactory;
import de.jensd.picmodo.app.controls.WorkPage;
import de.jensd.picmodo.app.tools.FXTreeUtils;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.util.Callback;

public class NavigationController implements Initializable {

    @FXML
    private BorderPane mainPane;
    @FXML
    private ToggleButton navigationTreeButton;
    @FXML
    private ToggleButton categoriesTreeButton;
    @FXML
    private ToggleButton searchButton;
    @FXML
    private ToggleGroup navigationToggleGroup;
    private ResourceBundle resourceBundle;
    private AppController appController;
    private SearchController searchController;
    private Screens screens;
    /**
     * The three switchable views, built once in initialize and kept for the controller's lifetime;
     * the toggle listener puts one of them in the center of mainPane.
     */
    private TreeView navigationTree;
    private Pane searchPane;
    private TreeView categoriesTree;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        resourceBundle = rb;
        appController = AppController.get();
        screens = appController.getScreens();
        // The search controller is created here with the same bundle and supplies the pane for the
        // search toggle.
        searchController = new SearchController(rb);

        // Both trees are built only after screens is set, because createCategoriesTree calls
        // screens.getPictureBrowserPane() while building its filtered page.
        navigationTree = createNavigationTree();
        searchPane = searchController.getPictureSearchPane();
        categoriesTree = createCategoriesTree();

        // An empty 30-pixel-high AnchorPane fills the top region above the switchable view.
        Pane topPane = new AnchorPane();
        topPane.setPrefHeight(30);

        mainPane.setTop(topPane);
        // The page tree is the center view until the toggle selection changes.
        mainPane.setCenter(navigationTree);
        mainPane.setPrefWidth(250);

        // The group listener casts each toggle's user data to Node and shows it, so any toggle in
        // this group must carry a Node here or the listener fails on node.toString().
        navigationTreeButton.setUserData(navigationTree);
        categoriesTreeButton.setUserData(categoriesTree);
        // The category tree is refreshed from the entity list on every click of its button, so it
        // shows the categories current at that moment.
        categoriesTreeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                updateAvailableCategoriesTree();
            }
        });
        searchButton.setUserData(searchPane);
        navigationToggleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> ov, Toggle toggle, Toggle newToggle) {
                // This reads the group's selection directly, which is the same value as newToggle.
                Toggle selectedToggle = navigationToggleGroup.getSelectedToggle();
                // the selected toggle button was deselected, nothing to show
                if (selectedToggle == null) {
                    return;
                }
                Node node = (Node) selectedToggle.getUserData();
                Logger.getLogger(AppController.class.getName()).log(Level.INFO, "NavigationController: selected navigation: {0}", node.toString());
                mainPane.setCenter(node);
                // Every switch of view also sends the work area back to the default page.
                appController.gotoDefaultPage();
            }
        });
    }

    /**
     * The rebuild is deferred with Platform.runLater, so this may be called from any thread; the
     * findCategoryEntities query then also runs on the FX application thread. Expanding the new
     * root keeps the top-level categories visible.
     */
    public void updateAvailableCategoriesTree() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TreeItem<Category> root = FXTreeUtils.createCategoriesMap2Tree(FXCollections.<Category>observableArrayList(appController.findCategoryEntities()));
                categoriesTree.setRoot(root);
                categoriesTree.getRoot().setExpanded(true);
            }
        });
    }

    /**
     * Replaces the whole tree on each call. With no current user, only the hidden root remains.
     * Any logged-in user gets Main (all, my and today's pictures) and Tools; generic users and
     * admins also get New; admins also get Trash under Main and the Admin menu. For example, a
     * generic non-admin user gets Main, New and Tools.
     */
    public void updateNavigationTree() {
        final AppUser currentUser = appController.getCurrentUser();
        // This placeholder root is never displayed, because createNavigationTree turns off
        // showRoot.
        TreeItem<Page> treeRoot = new TreeItem<>(new CategoryPage("ROOT"));
        treeRoot.setExpanded(true);
        if (currentUser != null) {
            TreeItem<Page> mainMenu = new TreeItem<>(appController.getPageFactory().getPage(PageFactory.Pages.CATEGORY_MAIN));
            mainMenu.setExpanded(true);

            // Each item gets its own ImageView because a Node can have only one parent in the
            // scene graph. No Image is set, so what appears depends on the stylesheet rules for
            // each style class.
            final Node pictureImageNode1 = new ImageView();
            pictureImageNode1.getStyleClass().add("picture-tree-node");
            final Node pictureImageNode2 = new ImageView();
            pictureImageNode2.getStyleClass().add("picture-tree-node");
            final Node pictureImageNode3 = new ImageView();
            pictureImageNode3.getStyleClass().add("picture-tree-node");
            final Node pictureTrashNode = new ImageView();
            pictureTrashNode.getStyleClass().add("trash-tree-node");
            final Node cacheImageNode = new ImageView();
            cacheImageNode.getStyleClass().add("cache-tree-node");
            final Node categoriesImageNode = new ImageView();
            categoriesImageNode.getStyleClass().add("categories-tree-node");
            final Node flagsImageNode = new ImageView();
            // Flags uses the same style class as categories, so both editors show the same icon.
            flagsImageNode.getStyleClass().add("categories-tree-node");
            final Node usersImageNode = new ImageView();
            usersImageNode.getStyleClass().add("users-tree-node");
            final Node importImageNode = new ImageView();
            importImageNode.getStyleClass().add("import-tree-node");
            final Node optionsImageNode = new ImageView();
            optionsImageNode.getStyleClass().add("options-tree-node");
            final Node licenceImageNode = new ImageView();
            licenceImageNode.getStyleClass().add("license-tree-node");

            TreeItem<Page> showAllPictures = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_PICTURES_BROWSER), pictureImageNode1);
            TreeItem<Page> showMyPicture = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_SHOW_MY_PICTURES), pictureImageNode2);
            TreeItem<Page> showLoadedToday = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_SHOW_LOADED_TODAY), pictureImageNode3);
            TreeItem<Page> showTrash = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_TRASH), pictureTrashNode);

            mainMenu.getChildren().addAll(showAllPictures, showMyPicture, showLoadedToday);
            if (currentUser.isAdmin()) {
                mainMenu.getChildren().addAll(showTrash);
            }
            TreeItem<Page> cacheControl = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_CACHE_CONTROL), cacheImageNode);
            TreeItem<Page> options = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_OPTIONS), optionsImageNode);
            TreeItem<Page> toolsMenu = new TreeItem<>(appController.getPage(PageFactory.Pages.CATEGORY_TOOLS));
            toolsMenu.setExpanded(true);
            toolsMenu.getChildren().addAll(cacheControl, options);

            TreeItem<Page> importPictures = new TreeItem<>(appController.getPage(PageFactory.Pages.PAGE_IMPORT_PICTURES), importImageNode);
            TreeItem<Page> newMenu = new TreeItem<>(appController.getPage(PageFactory.Pages.CATEGORY_NEW));
            newMenu.setExpanded(true);
            newMenu.getChildren().addAll(importPictures);

            // Admin pages are new CategoryPage and WorkPage objects wrapping panes from screens,
            // not pages from getPage, so each rebuild creates new instances. They are built for
            // every user but attached only for admins.
            TreeItem<Page> adminMenu = new TreeItem<>(new CategoryPage(PageFactory.Pages.CATEGORY_ADMIN.toString()));
            TreeItem<Page> usersEditor = new TreeItem<>(new WorkPage(PageFactory.Pages.PAGE_USERS_EDITOR.toString(), screens.getUsersEditorPane()), usersImageNode);
            TreeItem<Page> categoriesEditor = new TreeItem<>(new WorkPage(PageFactory.Pages.PAGE_CATEGORIES_EDITOR.toString(), screens.getCategoriesEditorPane()), categoriesImageNode);
            TreeItem<Page> licenseEditor = new TreeItem<>(new WorkPage(PageFactory.Pages.PAGE_LICENSES_EDITOR.toString(), screens.getPictureLicenseEditorPane()), licenceImageNode);
            TreeItem<Page> flagsEditor = new TreeItem<>(new WorkPage(PageFactory.Pages.PAGE_FLAGS_EDITOR.toString(), screens.getPictureFlagsEditorPane()), flagsImageNode);
            adminMenu.getChildren().addAll(usersEditor, categoriesEditor, flagsEditor, licenseEditor);
            adminMenu.setExpanded(true);
            treeRoot.getChildren().addAll(mainMenu);
            if (currentUser.isGenericUser() || currentUser.isAdmin()) {
                treeRoot.getChildren().addAll(newMenu);
            }
            treeRoot.getChildren().addAll(toolsMenu);
            if (currentUser.isAdmin()) {
                treeRoot.getChildren().addAll(adminMenu);
            }
        }
        // Clearing the selection after swapping the root means the next click, even on the
        // previously selected page, changes the selection and fires the listener.
        navigationTree.setRoot(treeRoot);
        navigationTree.getSelectionModel().clearSelection();
    }

    /**
     * Single selection, not editable, with cells drawn by CategoryTreeCell. The tree has no root
     * until updateAvailableCategoriesTree runs. All category selections share one WorkPage over
     * the picture browser pane.
     */
    private TreeView createCategoriesTree() {
        TreeView catTree = new TreeView();
        catTree.setCellFactory(new Callback<TreeView<Category>, TreeCell<Category>>() {
            @Override
            public TreeCell<Category> call(TreeView<Category> p) {
                return new CategoryTreeCell();
            }
        });
        final WorkPage filteredPicturesPage = new WorkPage(PageFactory.Pages.PAGE_SHOW_FILTERED_PICTURES.toString(), screens.getPictureBrowserPane());
        catTree.setEditable(false);
        catTree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        catTree.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<Category>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<Category>> ov, TreeItem<Category> oldItem, TreeItem<Category> newItem) {
                // A null newItem means the selection was cleared, and nothing is loaded.
                if (newItem != null) {
                    Category selectedCategory = newItem.getValue();
                    // The category's pictures are requested before switching to the shared
                    // filtered page.
                    appController.loadPicturesByCategory(selectedCategory);
                    Logger.getLogger(AppController.class.getName()).log(Level.INFO, "NavigationController: selected category: {0}", selectedCategory.toString());
                    appController.goToPage(filteredPicturesPage);
                }
            }
        });
        return catTree;
    }

    private TreeView createNavigationTree() {
        TreeView navTree = new TreeView();
        // Hiding the placeholder root makes the menus added in updateNavigationTree appear as
        // top-level entries.
        navTree.setShowRoot(false);
        navTree.setCellFactory(new Callback<TreeView, TreeCell>() {
            @Override
            public TreeCell call(TreeView p) {
                return new NavigationTreeCell();
            }
        });
        navTree.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<Page>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<Page>> ov, TreeItem<Page> t, TreeItem<Page> t1) {
                // ov.getValue() is the same item as t1, the newly selected one.
                TreeItem<Page> item = ov.getValue();
                if (item != null) {
                    Page page = item.getValue();
                    Logger.getLogger(AppController.class.getName()).log(Level.INFO, "MainController: Selected page: ".concat(page.getName()));
                    // goToPage runs for every selected item, including menu headers such as Main.
                    // The page name is then matched against four enum names to choose a loader,
                    // and any other page loads nothing. Example: selecting the Trash item, whose
                    // name is PAGE_TRASH.toString(), calls goToPage and then loadDeletedPictures.
                    appController.goToPage(page);
                    //if the user has clicked on "all pictures" Item load the pictures again
                    if (page.getName().equals(PageFactory.Pages.PAGE_PICTURES_BROWSER.toString())) {
                        appController.loadAllButDeletedPictures();
                    } //is the trash pane loaded?
                    else if (page.getName().equals(PageFactory.Pages.PAGE_TRASH.toString())) {
                        appController.loadDeletedPictures();
                    } //is the "my picture" page loaded?
                    else if (page.getName().equals(PageFactory.Pages.PAGE_SHOW_MY_PICTURES.toString())) {
                        appController.loadMyPicturesToModel();
                    } //was the "loaded today" clicked?
                    else if (page.getName().equals(PageFactory.Pages.PAGE_SHOW_LOADED_TODAY.toString())) {
                        appController.loadTodayAddedPictures();
                    }
                }
            }
        });
        return navTree;
    }
}
