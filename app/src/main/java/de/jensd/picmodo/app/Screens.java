/*
 * Loads the application's screens from FXML files under the classpath folder /fxml/ and hands the
 * panes and some of their controllers to callers. Field initializers resolve fifteen location URLs
 * first. Then init() creates seven controller objects and loads the panes, passing a controller to
 * the loads that need one. Both load helpers are static and share one bundle, so text lookups in
 * every FXML resolve against the base name AppModel defines. Panes loaded without a controller get
 * whatever controller their FXML declares; FXMLLoader creates it, and it is not kept here.
 */
package de.jensd.picmodo.app;

import de.jensd.picmodo.app.controller.CategoriesAssignEditorController;
import de.jensd.picmodo.app.controller.CategoriesTreeController;
import de.jensd.picmodo.app.controller.ImportPicturesController;
import de.jensd.picmodo.app.controller.LoginController;
import de.jensd.picmodo.app.controller.PictureBrowserController;
import de.jensd.picmodo.app.controller.PictureFlagsEditorController;
import de.jensd.picmodo.app.controller.PictureLicenseEditorController;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;

/**
 * Builds every screen pane once at construction and keeps it, so getters return the same instances
 * each time. A pane whose FXML fails to load is null.
 */
public class Screens {

    /**
     * The leading slash makes getResource resolve these paths from the classpath root rather than
     * this class's package.
     */
    private final String BASE_PACKAGE = "/fxml/";
    /**
     * Static, so it is loaded once when the class initializes. The static load methods can use it
     * even when no Screens instance exists.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(AppModel.BUNDLE_NAME);
    /**
     * Class.getResource returns null for a name that is not on the classpath, so each of these
     * fields is then null instead of failing here.
     */
    public final URL CATEGORIES_EDITOR_LOCATION = this.getClass().getResource(BASE_PACKAGE + "CategoriesEditor.fxml");
    public final URL STORAGE_ADMIN_LOCATION = this.getClass().getResource(BASE_PACKAGE + "StorageAdmin.fxml");
    public final URL TOP_BAR_LOCATION = this.getClass().getResource(BASE_PACKAGE + "TopBar.fxml");
    public final URL PICTURE_BROWSER_LOCATION = this.getClass().getResource(BASE_PACKAGE + "PictureBrowser.fxml");
    public final URL USERS_EDITOR_LOCATION = this.getClass().getResource(BASE_PACKAGE + "UsersEditor.fxml");
    public final URL CLIPBOARD_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Clipboard.fxml");
    public final URL EXPORT_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Export.fxml");
    public final URL OPTIONS_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Options.fxml");
    public final URL CATEGORIES_ASSIGN_LOCATION = this.getClass().getResource(BASE_PACKAGE + "CategoriesAssignEditor.fxml");
    public final URL NAVIGATION_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Navigation.fxml");
    public final URL LOGIN_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Login.fxml");
    public final URL CATEGORIES_TREE_LOCATION = this.getClass().getResource(BASE_PACKAGE + "CategoriesTree.fxml");
    private final URL SEARCH_LOCATION = this.getClass().getResource(BASE_PACKAGE + "Search.fxml");
    private final URL FLAGS_LOCATION = this.getClass().getResource(BASE_PACKAGE + "PictureFlagsEditor.fxml");
    private final URL LICENCE_LOCATION = this.getClass().getResource(BASE_PACKAGE + "PictureLicenseEditor.fxml");
    private Pane storageAdminPane;
    private Pane usersEditorPane;
    private Pane categoriesEditorPane;
    private Pane categoriesAssignPane;
    private Pane importPicturesPane;
    private Pane pictureBrowserPane;
    private Pane clipboardPane;
    private Pane exportPane;
    private Pane topBarPane;
    private Pane optionsPane;
    private Pane loginPane;
    private Pane categoriesTreePane;
    private Pane searchPane;
    private Pane pictureFlagsEditorPane;
    private Pane pictureLicenceEditorPane;
    private ImportPicturesController importPicturesController;
    private PictureBrowserController pictureBrowserController;
    private CategoriesAssignEditorController categoriesAssignEditorController;
    private CategoriesTreeController categoriesTreeController;
    private PictureFlagsEditorController pictureFlagsEditorController;
    private PictureLicenseEditorController pictureLicenseEditorController;
    private LoginController loginController;

    /**
     * All FXML loading happens inside this constructor. An IOException while loading surfaces only
     * as a logged error and a null getter result, never as an exception from new Screens().
     */
    public Screens() {
        init();
    }

    /**
     * This relies on the location fields and RESOURCE_BUNDLE, which field initializers set before
     * the constructor body runs. Controllers are created first because the load calls that take a
     * controller need the instances.
     */
    private void init() {
        // Any @FXML fields of these controllers are injected only during their matching load call
        // below, so they stay unset until init() reaches that load.
        this.loginController = new LoginController();
        this.importPicturesController = new ImportPicturesController();
        this.pictureBrowserController = new PictureBrowserController();
        this.categoriesAssignEditorController = new CategoriesAssignEditorController();
        this.categoriesTreeController = new CategoriesTreeController();
        this.pictureFlagsEditorController = new PictureFlagsEditorController();
        this.pictureLicenseEditorController = new PictureLicenseEditorController();
        this.storageAdminPane = load(STORAGE_ADMIN_LOCATION);
        this.usersEditorPane = load(USERS_EDITOR_LOCATION);
        this.categoriesEditorPane = load(CATEGORIES_EDITOR_LOCATION);
        // Passing a controller sets it on the loader, so FXML loaded this way must not declare its
        // own fx:controller. FXMLLoader rejects a second controller with a LoadException, which is
        // an IOException, so it is logged and the pane stays null.
        this.categoriesAssignPane = load(CATEGORIES_ASSIGN_LOCATION, categoriesAssignEditorController);
        // The same FXML is loaded twice, each time with its own controller, giving two independent
        // node trees for import and for browsing.
        this.importPicturesPane = load(PICTURE_BROWSER_LOCATION, importPicturesController);
        this.pictureBrowserPane = load(PICTURE_BROWSER_LOCATION, pictureBrowserController);
        this.clipboardPane = load(CLIPBOARD_LOCATION);
        this.exportPane = load(EXPORT_LOCATION);
        this.topBarPane = load(TOP_BAR_LOCATION);
        this.optionsPane = load(OPTIONS_LOCATION);
        this.loginPane = load(LOGIN_LOCATION, loginController);
        this.categoriesTreePane = load(CATEGORIES_TREE_LOCATION, categoriesTreeController);
        this.searchPane = load(SEARCH_LOCATION);
        this.pictureFlagsEditorPane = load(FLAGS_LOCATION, pictureFlagsEditorController);
        this.pictureLicenceEditorPane = load(LICENCE_LOCATION, pictureLicenseEditorController);

    }

    public LoginController getLoginController() {
        return loginController;
    }

    public CategoriesTreeController getCategoriesTreeController() {
        return categoriesTreeController;
    }

    public PictureBrowserController getPictureBrowserController() {
        return pictureBrowserController;
    }

    public CategoriesAssignEditorController getCategoriesAssignEditorController() {

        return categoriesAssignEditorController;
    }

    /**
     * This controller is bound to importPicturesPane. That pane comes from the same FXML as
     * pictureBrowserPane but holds its own nodes, so it works apart from
     * getPictureBrowserController.
     */
    public ImportPicturesController getImportPicturesController() {
        return importPicturesController;
    }

    public Pane getPictureFlagsEditorPane() {
        return pictureFlagsEditorPane;
    }

    public Pane getPictureLicenseEditorPane() {
        return pictureLicenceEditorPane;
    }

    public Pane getSearchPane() {
        return searchPane;
    }

    public Pane getCategoriesTreePane() {
        return categoriesTreePane;
    }

    public Pane getCategoriesAssignPane() {
        return categoriesAssignPane;
    }

    public Pane getOptionsPane() {
        return optionsPane;
    }

    public Pane getStorageAdminPane() {
        return storageAdminPane;
    }

    public Pane getUsersEditorPane() {
        return usersEditorPane;
    }

    public Pane getCategoriesEditorPane() {
        return categoriesEditorPane;
    }

    public Pane getImportPicturesPane() {
        return importPicturesPane;
    }

    public Pane getPictureBrowserPane() {
        return pictureBrowserPane;
    }

    public Pane getClipboardPane() {
        return clipboardPane;
    }

    public Pane getExportPane() {
        return exportPane;
    }

    public Pane getTopBarPane() {
        return topBarPane;
    }

    public Pane getLoginPane() {
        return loginPane;
    }

    /**
     * Loads an FXML file with the shared bundle. On IOException the error is logged and null is
     * returned, so callers must allow for a null pane.
     */
    public static Pane load(URL fxmlURL) {
        // The null start value is what the method returns when the catch path runs.
        Pane node = null;
        try {
            // The static FXMLLoader.load has a generic return type, so the root is cast to Pane on
            // assignment. A root of any other type throws ClassCastException, which this catch
            // does not handle.
            node = FXMLLoader.load(fxmlURL, RESOURCE_BUNDLE);
        } catch (IOException ex) {
            Logger.getLogger(Screens.class.getName()).log(Level.SEVERE, "can't load: " + fxmlURL.toString(), ex);
        }

        return node;
    }

    public static Pane load(URL fxmlURL, Object controller) {
        FXMLLoader loader = new FXMLLoader(fxmlURL, RESOURCE_BUNDLE);
        loader.setController(controller);
        Pane node = null;
        try {
            // The explicit type argument casts the loader's generic result to Pane, so a non-Pane
            // root throws ClassCastException here as in the one-argument load.
            node = loader.<Pane>load();
        } catch (IOException ex) {
            Logger.getLogger(Screens.class.getName()).log(Level.SEVERE, null, ex);
        }
        return node;
    }
}
