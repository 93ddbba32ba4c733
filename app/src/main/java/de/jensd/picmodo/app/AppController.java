/*
 * Central controller for a JavaFX picture-management application. It builds the whole scene graph,
 * keeps the shared AppModel whose observable lists and properties the views bind to, and forwards
 * create, edit, delete and find calls to a PictureStorageController. Picture queries run in the
 * background through PictureQueryService. Its result, running and message properties feed
 * loadPictures, lockScreen and setLockScreenMessage, which in turn drive the lock-screen veil and
 * progress indicator through bindings. The constructor builds the view and shows the login pane.
 * The storage controller is only created by tryLogin, so every data method needs a successful
 * tryLogin first, or it dereferences a null field.
 */
package de.jensd.picmodo.app;

import de.jensd.picmodo.PictureStorageController;
import de.jensd.picmodo.SearchCriteria;
import de.jensd.picmodo.StoragePreferences;
import de.jensd.picmodo.app.controller.NavigationController;
import de.jensd.picmodo.app.controls.ModalDimmer;
import de.jensd.picmodo.app.controls.NavigationType;
import de.jensd.picmodo.app.controls.Page;
import de.jensd.picmodo.app.controls.PageFactory;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.entities.Setting;
import de.jensd.picmodo.exceptions.LoginNameMissingException;
import de.jensd.picmodo.exceptions.NonexistentEntityException;
import de.jensd.picmodo.exceptions.PasswordMissingException;
import de.jensd.picmodo.exceptions.UserNotFoundException;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.RectangleBuilder;
import javafx.scene.text.Text;
import javafx.scene.text.TextBuilder;
import javafx.stage.Stage;

/**
 * A single instance is meant to serve the whole application: the constructor publishes itself in a
 * static field that get() returns to other controllers.
 */
public class AppController {
    
    private static final Logger LOGGER = Logger.getLogger(AppController.class.getName());
    //view areas
    private BorderPane topPane;
    private SplitPane mainSplitPane;
    private StackPane mainPane;
    private ModalDimmer modalDimmer;
    private BorderPane root;
    private Pane navigationPane;
    private Pane loginPane;
    private BorderPane pageArea;
    private Node currentPageView;
    //Models
    private AppModel appModel;
    private AppPreferences appPreferences;
    private Stage primaryStage;
    /**
     * Holds the most recently constructed instance; get() returns null until the constructor has
     * run.
     */
    private static AppController me;
    private Screens screens;
    //controllers
    private PictureStorageController appJpaController;
    private NavigationController navigationController;
    private Page defaultWorkPage;
    private PictureQueryService pictureQueryService;
    private ProgressIndicator progressIndicator;
    private Pane lockScreenVeil;
    private SearchCriteria pictureSearchCriteria;
    private Text lockScreenText;
    private PageFactory pageFactory;

    /**
     * Assumes the primary stage already exists; changeSkin later reads its scene.
     */
    public AppController(Stage primaryStage) {
        me = this;
        // The model must exist before initView runs, because initView binds the veil, the text and
        // the indicator to the model's lock-screen properties.
        appModel = new AppModel();
        appPreferences = new AppPreferences();
        this.primaryStage = primaryStage;
        initView();
    }

    public static AppController get() {
        return me;
    }

    private void initPersistenceController() {
        appJpaController = new PictureStorageController();
    }

    private void initView() {
        screens = new Screens();
        pageFactory = new PageFactory(screens);
        root = new BorderPane();
        modalDimmer = new ModalDimmer();
        // The default page is fetched once here and reused by gotoDefaultPage, both at start-up
        // and on logout.
        defaultWorkPage = pageFactory.getPage(PageFactory.Pages.PAGE_DEFAULT);
        // One criteria object is shared; loadTodayAddedPictures clears and refills it on each use.
        pictureSearchCriteria = new SearchCriteria("Picture");
        pictureQueryService = new PictureQueryService();
        // When a query task succeeds, the service's value becomes its result and this listener
        // pushes it into the model. Service.reset() also sets the value back to null, so the
        // listener fires with null as well; loadPictures then only clears the current picture and
        // selection.
        pictureQueryService.valueProperty().addListener(new ChangeListener<List<Picture>>() {
            @Override
            public void changed(ObservableValue<? extends List<Picture>> ov, List<Picture> oldPictures, List<Picture> newPictures) {
                loadPictures(newPictures);
            }
        });

        // The running flag is true from scheduling until the task ends, whether it succeeds, fails
        // or is cancelled. Mirroring it into the lock property shows the veil and spinner only
        // while a query is in flight.
        pictureQueryService.runningProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean newBoolean) {
                lockScreen(newBoolean);
            }
        });

        // Carries the text the task sets with updateMessage into the model, where lockScreenText
        // is bound to it.
        pictureQueryService.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String message) {
                setLockScreenMessage(message);
            }
        });

        progressIndicator = new ProgressIndicator();
        progressIndicator.setStyle("-fx-indeterminate-bar-animation-time: 2.0;");
        progressIndicator.setMaxSize(100, 100);
        // The indicator is not part of the veil, so it needs its own binding to the lock flag to
        // appear and disappear with it.
        progressIndicator.visibleProperty().bind(appModel.getLockScreenProperty());

        lockScreenVeil = new StackPane();
        lockScreenVeil.setVisible(false);
        lockScreenVeil.setStyle("-fx-background-color: rgba(0, 0, 0, 0.2)");
        // Rounded, half-transparent panel centred on the veil by the StackPane; the spinner and
        // message are drawn over it.
        Rectangle rectangle = RectangleBuilder.create()
                .width(700)
                .height(350)
                .style("-fx-fill: rgba(0, 0, 0, 0.5)")
                .arcWidth(50)
                .arcHeight(50)
                .stroke(Color.YELLOWGREEN)
                .strokeWidth(0.4)
                .build();
        // Moving the text 90 pixels down places the message below the centred progress indicator
        // instead of under it.
        lockScreenText = TextBuilder.create()
                .translateY(90)
                .style("-fx-font-size: 24pt; -fx-fill: white;")
                .build();
        lockScreenText.textProperty().bind(appModel.getLockScreenMessageProperty());

        lockScreenVeil.getChildren().addAll(rectangle, lockScreenText);
        // Visibility is bound, so setVisible(false) above only matters until this binding replaces
        // it; after this, only lockScreen changes it.
        lockScreenVeil.visibleProperty().bind(appModel.getLockScreenProperty());
        lockScreenVeil.setCursor(Cursor.CLOSED_HAND);

        //**********************************************************************
        //*********Set view areas *********************************************
        //**********************************************************************
        navigationController = new NavigationController();
        // The navigation FXML is loaded with the already created controller, so
        // navigationController is the instance whose updateNavigationTree initModel calls later.
        navigationPane = Screens.load(screens.NAVIGATION_LOCATION, navigationController);
        //The LoginPane is needed before a user logs in
        loginPane = screens.getLoginPane();
        pageArea = new BorderPane();
        // The empty welcome pane stays visible only while no page view has replaced it.
        // gotoDefaultPage below replaces it, unless the default page is null or is a category
        // page.
        pageArea.setCenter(createWelcomePane());
        topPane = new BorderPane();
        topPane.setLeft(navigationPane);
        topPane.setCenter(pageArea);
        mainSplitPane = new SplitPane();
        mainSplitPane.setOrientation(Orientation.VERTICAL);
        mainSplitPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        // The vertical split puts the navigation and page area above the clipboard pane, and the
        // divider starts at 70 % of the height.
        mainSplitPane.getItems().addAll(topPane, screens.getClipboardPane());
        mainSplitPane.setDividerPosition(0, 0.7);
        root.setCenter(mainSplitPane);
        root.setTop(screens.getTopBarPane());
        mainPane = new StackPane();
        // StackPane paints children in list order. The progress indicator lies on top, the lock
        // veil over the modal dimmer, and the dimmer over the normal UI, so a running query covers
        // even an open dialog.
        mainPane.getChildren().addAll(root, modalDimmer, lockScreenVeil, progressIndicator);
        gotoDefaultPage();
        // The application starts with the login dialog shown modally over the default page, and
        // the login form gets keyboard focus.
        showModalMessage(loginPane);
        screens.getLoginController().requestFocus();
        //**********************************************************************
        //*********End of set view areas ***************************************
        //**********************************************************************
    }

    public PageFactory getPageFactory() {
        return pageFactory;
    }

    public Page getPage(PageFactory.Pages page) {
        return pageFactory.getPage(page);
    }

    /**
     * Without a logged-in user nothing may be written; otherwise write access is granted to admins
     * and generic users alike.
     */
    public boolean canUserWrite() {
        if (getCurrentUser() == null) {
            return false;
        }
        return getCurrentUser().isAdmin() || getCurrentUser().isGenericUser();
    }

    /**
     * Checks the database directly over JDBC with the stored URL and credentials, bypassing the
     * storage controller. It returns true only if the SETTING table yields at least one row. A
     * reachable server with an empty table therefore counts as not alive. A missing driver class
     * or any SQL error is logged and also yields false. The try-with-resources block closes the
     * result set, statement and connection in reverse order.
     */
    public boolean isServerAlive() {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            String dbURL = StoragePreferences.get().getDBUrl();
            String sql = "SELECT * FROM SETTING;";
            try (Connection cn = DriverManager.getConnection(dbURL, StoragePreferences.get().getUsername(), StoragePreferences.get().getPassword());
                    Statement st = cn.createStatement();
                    ResultSet result = st.executeQuery(sql)) {
                return result.next();
            }
        } catch (SQLException | ClassNotFoundException ex) {
            Logger.getLogger(AppController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public void gotoDefaultPage() {
        goToPage(defaultWorkPage);
    }

    private void devLogin() {
        try {
            AppUser user = tryLogin("admin", "PASSWORD_PLACEHOLDER");
            setCurrentUser(user);
            initModel();
        } catch (UserNotFoundException | PasswordMissingException | LoginNameMissingException ex) {
            Logger.getLogger(AppController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Replaces every stylesheet on the scene instead of adding to them, so the list passed in must
     * hold the complete skin.
     */
    public void changeSkin(ObservableList<String> cssStyles) {
        primaryStage.getScene().getStylesheets().clear();
        primaryStage.getScene().getStylesheets().addAll(cssStyles);
    }

    public Node getExportNode() {
        return screens.getExportPane();
    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    public void setPrimaryStage(Stage primaryStage) {
        this.primaryStage = primaryStage;
    }

    /**
     * Plain placeholder: an empty border pane with a 42-pixel-high toolbar at the bottom.
     */
    private Pane createWelcomePane() {
        ToolBar toolbar = new ToolBar();
        toolbar.setPrefHeight(42);
        BorderPane welcomePane = new BorderPane();
        welcomePane.setBottom(toolbar);
        return welcomePane;
    }

    /**
     * Only the current user and picture are cleared. Cached users, categories, licenses, flags and
     * picture lists stay in the model until the next initModel reloads them.
     */
    public void logout() {
        LOGGER.log(Level.INFO, "logout(): clearing model------------------------------");
        clearModel();
        gotoDefaultPage();
        LOGGER.log(Level.INFO, "logout(): logout complete-----------------------------");
        showModalMessage(loginPane);
    }

    /**
     * Each attempt builds a new storage controller and drops the previous one. initModel is only
     * reached when authentication returned a user, and it loads data only if a current user is
     * already set in the model. Authentication failures propagate as the three declared
     * exceptions.
     */
    public AppUser tryLogin(String login, String password) throws UserNotFoundException, PasswordMissingException, LoginNameMissingException {
        LOGGER.log(Level.INFO, "doLogin() login={0}", login);
        appJpaController = new PictureStorageController();
        AppUser user = authenticate(login, password);
        if (user != null) {
            LOGGER.log(Level.INFO, "doLogin() user={0} authenticated.", user.getFullname());
            initModel();
        }
        return user;
    }

    /**
     * Does nothing when no current user is set, so callers set the user before calling it. Users,
     * categories, licenses and flags are loaded first. The navigation tree is updated last so that
     * it sees the freshly loaded categories.
     */
    public void initModel() {
        if (appModel.getCurrentUser() != null) {
            LOGGER.log(Level.INFO, "initModel(): initialising model.");
            loadAppUsers();
            loadCategories();
            loadPictureLicenses();
            loadPictureFlags();
            // The storage home setting is looked up by the key name of PICTURE_STORAGE_HOME and
            // stored in the model as is.
            setStorageHomeSetting(appJpaController.findSettingEntityByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName()));
            getPictureCountProperty().set(appJpaController.getPictureCount());
            navigationController.updateNavigationTree();
        }
    }

    public void clearModel() {
        LOGGER.log(Level.INFO, "clearModel(): clearing model.");
        setCurrentUser(null);
        setCurrentPicture(null);
    }

    public Pane getView() {
        return mainPane;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public Screens getScreens() {
        return screens;
    }

    /**
     * A null page and category pages are ignored, so category navigation leaves the page area
     * unchanged here. createView is called on every visit. A null view is replaced by an empty
     * Region so that the page area is cleared rather than left showing the old page. The centre is
     * swapped only when the view is a different instance. A page that returns the same cached node
     * twice therefore causes no scene-graph change.
     */
    public void goToPage(Page page) {
        if (page == null) {
            return;
        }
        if (page.getType().equals(NavigationType.CATEGORY_PAGE)) {
            return;
        }
        Node view = page.createView();
        if (view == null) {
            view = new Region();
        }
        if (view != currentPageView) {
            pageArea.setCenter(view);
            currentPageView = view;
        }
    }

    public ModalDimmer getModalDimmer() {
        return modalDimmer;
    }

    public void showModalMessage(Node dialogNode) {
        modalDimmer.showModalMessage(dialogNode);
    }

    public void hideModalMessage() {
        modalDimmer.hideModalMessage();
    }

    public void storeUserPreferences() {
        appPreferences.storePreferences();
    }

    public void exitApplication() {
        // Preferences are written before Platform.exit so that they are saved even if exiting ends
        // the application before anything else runs.
        storeUserPreferences();
        Platform.exit();
    }

    public StringProperty getLockScreenMessageProperty() {
        return appModel.getLockScreenMessageProperty();
    }

    public void setLockScreenMessage(String message) {
        appModel.getLockScreenMessageProperty().setValue(message);
    }

    /**
     * The last directory is filled in lazily: on first use with no stored value it becomes the
     * user's home directory, and that value is written into the model.
     */
    public String getLastDirectory() {
        if (appModel.getLastDirectory() == null) {
            appModel.setLastDirectory(System.getProperty("user.home"));
        }
        return appModel.getLastDirectory();
    }

    public File getLastDirectoryToFile() {
        return new File(getLastDirectory());
    }

    public ObjectProperty<String> getLastDirectoryProperty() {
        return appModel.getLastDirectoryProperty();
    }

    public void setLastDirectory(String lastDirectory) {
        appModel.setLastDirectory(lastDirectory);
    }

    public void setCurrentPicture(Picture currentPicture) {
        LOGGER.log(Level.INFO, "setCurrentPicture(): current picture:{0}", currentPicture);
        appModel.setCurrentPicture(currentPicture);
    }

    public void addSelectedPicture(Picture picture) {
        appModel.getSelectedPictures().add(picture);
    }

    public void removeSelectedPicture(Picture picture) {
        appModel.getSelectedPictures().remove(picture);
    }

    /**
     * Keeps the clipboard free of duplicates as judged by Picture.equals; adding a picture that is
     * already present is a no-op.
     */
    public void addToClipboard(Picture picture) {
        if (!appModel.getClipboard().contains(picture)) {
            appModel.getClipboard().add(picture);
        }
    }

    /**
     * remove takes out only the first equal element, which is enough because addToClipboard never
     * adds duplicates.
     */
    public void removeFromClipboard(Picture picture) {
        if (appModel.getClipboard().contains(picture)){
        appModel.getClipboard().remove(picture);
        }
    }

    /**
     * The name is only computed for the log line; the user object itself, or null, is what goes
     * into the model.
     */
    public void setCurrentUser(AppUser user) {
        String currentUserName = "";
        if (user != null) {
            currentUserName = user.getFullname();
        } else {
            currentUserName = null;
        }
        LOGGER.log(Level.INFO, "setCurrentUser(): current user:{0}", currentUserName);
        appModel.setCurrentUser(user);
    }

    public void clearPictureFlags() {
        LOGGER.log(Level.INFO, "clearPictureFlags(): clearing picture flags");
        appModel.getPictureFlags().clear();
    }

    public void clearPictureLicenses() {
        LOGGER.log(Level.INFO, "clearPictureLicenses(): clearing picture licenses");
        appModel.getPictureLicenses().clear();
    }

    public void clearAppUsers() {
        LOGGER.log(Level.INFO, "clearAppUsers(): clearing app users");
        appModel.getAppUsers().clear();
    }

    public void clearCategories() {
        LOGGER.log(Level.INFO, "clearCategories(): clearing categories");
        appModel.getCategories().clear();
    }

    /**
     * Clears and then adds, so listeners see two list changes. loadPictures uses setAll instead,
     * which replaces the contents in one change.
     */
    public void setFilteredPictures(List<Picture> filteredPictures){
        clearFilteredPictures();
        appModel.getFilteredPictures().addAll(filteredPictures);
    }

    public void clearSelectedPictures() {
        LOGGER.log(Level.INFO, "clearCategories(): clearing categories");
        appModel.getSelectedPictures().clear();
    }

    public void clearFilteredPictures() {
        LOGGER.log(Level.INFO, "clearFilteredPictures(): clearing filtered pictures");
        appModel.getFilteredPictures().clear();
    }
    
    /**
     * Unlike the single-picture overload, this removes every element equal to any element of the
     * given list, with no contains check.
     */
    public void removeFromClipboard(List<Picture> listToBeRemoved) {
        appModel.getClipboard().removeAll(listToBeRemoved);
    }

    public void clearClipboard() {
        LOGGER.log(Level.INFO, "clearClipboard(): clearing clipboard");
        appModel.getClipboard().clear();
    }
    
    public boolean isClipboardEmpty(){
        return appModel.getClipboard().isEmpty();
    }

    public String getRoleName(int roleIndex) {
        return appModel.getRoleName(roleIndex);
    }

    /**
     * Each call returns a new observable list holding a copy of the model's yes/no entries, so
     * callers may modify it freely.
     */
    public ObservableList<String> createYesNoList() {
        ObservableList<String> list = FXCollections.observableArrayList();
        list.addAll(appModel.createYesNoList());
        return list;
    }

    public int getDefaultThumbnailWidth() {
        return appModel.getDefaultThumbnailWidth();
    }

    /**
     * Service that creates a fresh Task for every start. The task runs the current JPQL against
     * the storage controller on a background thread. Results, running state and messages reach the
     * controller only through the property listeners registered in initView.
     */
    private class PictureQueryService extends Service<List<Picture>> {

        /**
         * Default query used until one of the load methods sets another one.
         */
        private String jpql = "SELECT p FROM Picture p";

        public PictureQueryService() {
        }

        public String getJpql() {
            return jpql;
        }

        public void setJpql(String jpql) {
            this.jpql = jpql;
        }

        @Override
        protected Task<List<Picture>> createTask() {
            return new Task<List<Picture>>() {
                @Override
                protected List<Picture> call() throws Exception {
                    // The lock-screen message is taken from the model's resource bundle, so it
                    // follows the UI language.
                    updateMessage(appModel.getResourceBundle().getString("mainwindow.label.loadpictures"));
                    // The jpql field is read when the task runs, not when it was created, so it
                    // must be set before start. On success the returned list becomes the service
                    // value. If the query throws, the task fails and the value stays null, so the
                    // picture list is left unchanged.
                    return appJpaController.findPictureEntities(jpql);
                }
            };
        }
    }

    //<editor-fold defaultstate="collapsed" desc="AppUser's">
    public void loadAppUsers() {
        // Clearing before adding keeps the users list from accumulating duplicates across repeated
        // logins or reloads. The timestamp update signals listeners that model data has changed.
        clearAppUsers();
        appModel.getAppUsers().addAll(findAppUserEntities());
        appModel.getLastUpdateTimestampProperty().set(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "loadAppUsers() loaded: {0} AppUsers.", appModel.getAppUserCountProperty().get());
    }

    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Categories">
    public void loadCategories() {
        // Categories are held in a map keyed by id. If two entities share an id, the one later in
        // the list wins.
        clearCategories();
        List<Category> categories = findCategoryEntities();
        for (Category category : categories) {
            appModel.getCategories().put(category.getId(), category);
        }
        appModel.getLastUpdateTimestampProperty().set(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "loadCategories() loaded: {0} Categories.", appModel.getCategoryCountProperty().get());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Picture licenses">
    public void loadPictureLicenses() {
        // Same clear, reload and timestamp pattern as for users, so repeated calls replace the
        // list instead of appending to it.
        clearPictureLicenses();
        appModel.getPictureLicenses().addAll(findPictureLicenseEntities());
        appModel.getLastUpdateTimestampProperty().set(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "loadPictureLicenses() loaded: {0} PictureLicenses.", appModel.getPictureLicenseCountProperty().get());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Picture flags">
    public void loadPictureFlags() {
        // Same clear, reload and timestamp pattern for flags.
        clearPictureFlags();
        appModel.getPictureFlags().addAll(findPictureFlagEntities());
        appModel.getLastUpdateTimestampProperty().set(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "loadPictureFlags() loaded: {0} PictureLicenses.", appModel.getPictureLicenseCountProperty().get());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Picture queries">
    public void loadAllPictures() {
        // Runs synchronously on the caller's thread and bypasses the query service. The lock
        // screen is therefore not shown, and the UI blocks if this runs on the FX thread.
        loadPictures(findPictureEntities());
    }

    public void loadAllButDeletedPictures() {
        // The order is required. start() only works while the service is READY. reset() returns a
        // finished service to READY but is not allowed while it is scheduled or running. So
        // cancel() first stops any query still in flight, and its late result can no longer
        // overwrite the new one. All three must run on the FX application thread.
        pictureQueryService.setJpql("SELECT p FROM Picture p WHERE p.isDeleted = 0");
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }

    public void loadDeletedPictures() {
        pictureQueryService.setJpql("SELECT p FROM Picture p WHERE p.isDeleted = 1");
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }

    public void loadPicturesByCategory(Category category) {
        // The category id is appended as text; for id 7 the query ends in "WHERE c.id =7".
        // DISTINCT keeps a picture from appearing more than once when the join yields several rows
        // for it.
        pictureQueryService.setJpql("SELECT DISTINCT p FROM Picture p INNER JOIN p.categories c WHERE c.id =" + category.getId());
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }

    public void loadMyPicturesToModel() {
        // Requires a logged-in user, because getCurrentUser().getId() is dereferenced directly.
        pictureQueryService.setJpql("SELECT DISTINCT p FROM Picture p INNER JOIN p.creationUser u WHERE u.id =" + getCurrentUser().getId());
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }

    public void loadTodayAddedPictures() {
        // The shared criteria object still holds the conditions of its previous use, so it is
        // cleared first. The query then asks for pictures created today that are not deleted, and
        // SearchCriteria builds the final JPQL.
        pictureSearchCriteria.clear();
        pictureSearchCriteria.addCondition("creationDate", new Date());
        pictureSearchCriteria.addCondition("isDeleted", Boolean.FALSE);
        pictureQueryService.setJpql(pictureSearchCriteria.createQuery());
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }

    /**
     * Every reload drops the current picture and the selection, because they may refer to pictures
     * no longer in the list. A null list leaves the filtered pictures as they are; this happens
     * when reset() nulls the service value. setAll swaps the contents in a single change event.
     * The timestamp then tells listeners that the model has changed.
     */
    public void loadPictures(List<Picture> pictures) {
        appModel.setCurrentPicture(null);
        appModel.getSelectedPictures().clear();
        if (pictures != null) {
            appModel.getFilteredPictures().setAll(pictures);
        }
        appModel.getLastUpdateTimestampProperty().set(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "findPictureEntities() loaded: {0} Pictures.", appModel.getFilteredPictures().size());
    }
    //</editor-fold>

    public void storeCurrentPicture() throws NonexistentEntityException, Exception {
        // Does nothing when no picture is current. The modification date and user are set on the
        // object before it is saved. The instance returned by edit then replaces the current
        // picture, so the model holds what storage returned rather than the pre-save object. Both
        // catch blocks only log and rethrow, so callers still receive the exception.
        if (getCurrentPicture() != null) {
            try {
                getCurrentPicture().setModificationDate(new Date());
                getCurrentPicture().setModificationUser(getCurrentUser());
                setCurrentPicture(edit(getCurrentPicture()));
            } catch (NonexistentEntityException ex) {
                Logger.getLogger(AppController.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            } catch (Exception ex) {
                Logger.getLogger(AppController.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
        }
    }

    public ProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    /**
     * Changing this one property shows or hides both the veil and the progress indicator through
     * their bindings.
     */
    public void lockScreen(boolean state) {
        appModel.getLockScreenProperty().set(state);
    }

    public PictureStorageController getAppJpaController() {
        return appJpaController;
    }

    //<editor-fold defaultstate="collapsed" desc="PictureLicense CRUD">
    public void create(PictureLicense pictureLicense) {
        appJpaController.create(pictureLicense);
    }

    public void edit(PictureLicense pictureLicense) throws NonexistentEntityException, Exception {
        appJpaController.edit(pictureLicense);
    }

    public void destroyPictureLicense(Long id) throws NonexistentEntityException {
        appJpaController.destroyPictureLicense(id);
    }

    /**
     * Storage is deleted first. If that throws, the cached list and count stay untouched. The
     * count is then re-read from storage rather than decremented, which costs one extra query.
     */
    public void delete(PictureLicense pictureLicense) throws NonexistentEntityException {
        appJpaController.destroyPictureLicense(pictureLicense.getId());
        appModel.getPictureLicenses().remove(pictureLicense);
        appModel.getPictureLicenseCountProperty().set(getPictureLicenseCount());
    }

    /**
     * Besides updating the cached flags and their count, the import form is told to drop whatever
     * no longer exists in storage, so it cannot keep a deleted flag selected.
     */
    public void delete(PictureFlag pictureFlag) throws NonexistentEntityException {
        appJpaController.destroyPictureFlag(pictureFlag.getId());
        screens.getImportPicturesController().retainStoredCategoriesAndFlags();
        appModel.getPictureFlags().remove(pictureFlag);
        appModel.getPictureFlagCountProperty().set(getPictureFlagCount());
    }

    public List<PictureLicense> findPictureLicenseEntities() {
        return appJpaController.findPictureLicenseEntities();
    }

    /**
     * The page size comes first and the offset second; for example (20, 40) asks the storage
     * controller for 20 entities starting at offset 40.
     */
    public List<PictureLicense> findPictureLicenseEntities(int maxResults, int firstResult) {
        return appJpaController.findPictureLicenseEntities(maxResults, firstResult);
    }

    public PictureLicense findPictureLicense(Long id) {
        return appJpaController.findPictureLicense(id);
    }

    public IntegerProperty getPictureLicenseCountProperty() {
        return appModel.getPictureLicenseCountProperty();
    }

    public int getPictureLicenseCount() {
        return appJpaController.getPictureLicenseCount();
    }

    public ObservableList<PictureLicense> getPictureLicenses() {
        return appModel.getPictureLicenses();
    }

    public ObservableList<PictureFlag> getPictureFlags() {
        return appModel.getPictureFlags();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Category CRUD">
    public List<Category> findCategoryEntities() {
        return appJpaController.findCategoryEntities();
    }

    public void create(Category newCategory) {
        appJpaController.create(newCategory);
    }

    public void edit(Category category) throws NonexistentEntityException, Exception {
        appJpaController.edit(category);
    }

    /**
     * Unlike the license and flag deletes, this leaves the cached categories map to the caller.
     * The import form drops the category and its children, which storage deletes with it.
     */
    public void delete(Category category) throws NonexistentEntityException {
        appJpaController.delete(category);
        screens.getImportPicturesController().retainStoredCategoriesAndFlags();
    }

    public void create(PictureFlag pictureFlag) {
        appJpaController.create(pictureFlag);
    }

    public void edit(PictureFlag pictureFlag) throws NonexistentEntityException, Exception {
        appJpaController.edit(pictureFlag);
    }

    public void destroyPictureFlag(Long id) throws NonexistentEntityException {
        appJpaController.destroyPictureFlag(id);
    }

    public List<PictureFlag> findPictureFlagEntities() {
        return appJpaController.findPictureFlagEntities();
    }

    public List<PictureFlag> findPictureFlagEntities(int maxResults, int firstResult) {
        return appJpaController.findPictureFlagEntities(maxResults, firstResult);
    }

    public PictureFlag findPictureFlag(Long id) {
        return appJpaController.findPictureFlag(id);
    }

    public int getPictureFlagCount() {
        return appJpaController.getPictureFlagCount();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Picture CRUD">
    public Picture findPicture(Long id) {
        return appJpaController.findPicture(id);
    }

    public List<Picture> findPictureEntities() {
        return appJpaController.findPictureEntities();
    }

    public List<Picture> findPictureEntitiesByCategory(Category category) {
        return appJpaController.findPictureEntitiesByCategory(category);
    }

    public List<Picture> findDeletedPictureEntities() {
        return appJpaController.findDeletedPictureEntities();
    }

    public List<Picture> findPictureEntitiesButDeleted() {
        return appJpaController.findPictureEntitiesButDeleted();
    }

    public List<Picture> findTodayAddedPictureEntities() {
        return appJpaController.findTodayAddedPictureEntities();
    }

    public List<Picture> findMyPictureEntities() {
        return appJpaController.findAppUserPictureEntities(appModel.getCurrentUser());
    }

    public void create(Picture newPicture) {
        // New pictures go through storePicture rather than a plain create call.
        appJpaController.storePicture(newPicture);
        LOGGER.log(Level.INFO, "createPicture() created: {0}", newPicture);
    }

    public Picture edit(Picture picture) throws NonexistentEntityException, Exception {
        LOGGER.log(Level.INFO, "editPicture() changed: {0}", picture);
        return appJpaController.edit(picture);
    }

    public void delete(Picture picture) throws NonexistentEntityException {
        appJpaController.delete(picture);
        LOGGER.log(Level.INFO, "deletePicture() deleted: {0}", picture);
    }

    /**
     * Each picture is flagged and saved one at a time. If an edit throws, the pictures saved
     * before it stay in the trash and the list is not reloaded. The instances returned by edit are
     * discarded, and the visible list is refreshed by a background reload of non-deleted pictures
     * instead.
     */
    public void movePicturesToTrash(List<Picture> pictures) throws NonexistentEntityException, Exception {
        for (Picture picture : pictures) {
            picture.setIsDeleted(true);
            edit(picture);
        }
        loadAllButDeletedPictures();
        LOGGER.log(Level.INFO, "movePictureToTrash(): {0}", pictures);
    }

    /**
     * Mirror of movePicturesToTrash. It reloads the deleted pictures, so the trash view that
     * triggered it shows the remaining trashed items.
     */
    public void removePicturesFromTrash(List<Picture> pictures) throws NonexistentEntityException, Exception {
        for (Picture picture : pictures) {
            picture.setIsDeleted(false);
            edit(picture);
        }
        loadDeletedPictures();
        LOGGER.log(Level.INFO, "removePictureFromTrash(): {0}", pictures);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="AppUser CRUD">
    public List<AppUser> findAppUserEntities() {
        return appJpaController.findAppUserEntities();
    }

    public AppUser findAppUser(Long id) {
        return appJpaController.findAppUser(id);
    }

    public void create(AppUser newUser) {
        appJpaController.create(newUser);
    }

    public void edit(AppUser user) throws NonexistentEntityException, Exception {
        appJpaController.edit(user);
    }

    public void delete(AppUser user) throws NonexistentEntityException {
        // The name and id are joined into a single log parameter, so the message shows, for
        // example, "delete(Jane Doe(id3))".
        LOGGER.log(Level.INFO, "delete({0})", user.getFullname() + "(id" + user.getId() + ")");
        appJpaController.delete(user);
    }

    /**
     * Only delegates; the storage controller decides which of the three declared exceptions
     * applies to a missing login, password or user.
     */
    public AppUser authenticate(String login, String password) throws UserNotFoundException, PasswordMissingException, LoginNameMissingException {
        return appJpaController.authenticate(login, password);
    }
    //</editor-fold>

    public List<Category> findCategoryTopLevelEntities() {
        return appJpaController.findCategoryTopLevelEntities();
    }

    public void exportPicture(Picture picture, String targetDirectory, String postfix, boolean allowOverwrite) {
        // The target directory string is converted to a Path here; the file suffix and the
        // overwrite flag pass through unchanged.
        Path target = Paths.get(targetDirectory);
        appJpaController.export(picture, target, postfix, allowOverwrite);
    }

    public Path getAbsolutePicturePath(Picture picture) {
        return appJpaController.getAbsolutePicturePath(picture);
    }

    public AppUser getCurrentUser() {
        return appModel.getCurrentUser();
    }

    public String getRoleStyleName(int roleIndex) {
        return appModel.getRoleStyleName(roleIndex);
    }

    public void create(Setting setting) {
        appJpaController.create(setting);
    }

    public void edit(Setting setting) throws NonexistentEntityException, Exception {
        appJpaController.edit(setting);
    }

    public List<Setting> findSettingEntities() {
        return appJpaController.findSettingEntities();
    }

    public Setting findSetting(Long id) {
        return appJpaController.findSetting(id);
    }

    public List<Setting> findSettingEntitiesByName(String name) {
        return appJpaController.findSettingEntitiesByName(name);
    }

    public ObjectProperty<Setting> getStorageHomeSettingProperty() {
        return appModel.getStorageHomeSettingProperty();
    }

    public void setStorageHomeSetting(Setting storageHomeSetting) {
        appModel.setStorageHomeSetting(storageHomeSetting);
    }

    public Setting getStorageHomeSetting() {
        return appModel.getStorageHomeSetting();
    }

    public ObservableList<AppUser> getAppUsers() {
        return appModel.getAppUsers();
    }

    public ObservableMap<Long, Category> getCategories() {
        return appModel.getCategories();
    }

    public ObjectProperty<AppUser> getCurrentUserProperty() {
        return appModel.getCurrentUserProperty();
    }

    public ObjectProperty<Picture> getCurrentPictureProperty() {
        return appModel.getCurrentPictureProperty();
    }

    public ObjectProperty<Boolean> getUserAdminProperty() {
        return appModel.getUserAdminProperty();
    }

    public ObjectProperty<Boolean> getUserReadonlyProperty() {
        return appModel.getUserReadonlyProperty();
    }

    public Picture getCurrentPicture() {
        return appModel.getCurrentPicture();
    }

    public LongProperty getLastUpdateTimestampProperty() {
        return appModel.getLastUpdateTimestampProperty();
    }

    public IntegerProperty getAppUserCountProperty() {
        return appModel.getAppUserCountProperty();
    }

    public IntegerProperty getCategoryCountProperty() {
        return appModel.getCategoryCountProperty();
    }

    public IntegerProperty getPictureCountProperty() {
        return appModel.getPictureCountProperty();
    }

    public IntegerProperty getThumbnailWidthProperty() {
        return appModel.getThumbnailWidthProperty();
    }

    public ObservableList<Picture> getSelectedPictures() {
        return appModel.getSelectedPictures();
    }

    public ObservableList<Picture> getFilteredPictures() {
        return appModel.getFilteredPictures();
    }

    public List<Picture> getFilteredPicturesList() {
        return appModel.getFilteredPicturesList();
    }

    public ObservableList<Picture> getClipboard() {
        return appModel.getClipboard();
    }

    public int getThumbnailWidth() {
        return appModel.getThumbnailWidth();
    }

    public String getInfo() {
        return appModel.getInfo();
    }

    /**
     * General entry point for any JPQL query. It uses the same cancel, reset and start sequence as
     * the load methods, so a newer query always supersedes one still running.
     */
    public void executePictureQueryService(String jpql) {
        pictureQueryService.setJpql(jpql);
        pictureQueryService.cancel();
        pictureQueryService.reset();
        pictureQueryService.start();
    }
}
