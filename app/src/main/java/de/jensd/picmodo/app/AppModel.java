/*
 * Holds the shared, observable state of the application: lookup lists and a category map, the
 * current user and picture, the picture selection and clipboard, settings such as thumbnail width
 * and last directory, and flags for database reachability and the lock screen. Callers bind to or
 * listen on the exposed properties and collections, which the getters hand out directly. Listeners
 * added in init keep four count properties equal to the sizes of the users list, categories map,
 * licenses list and flags list; the picture count and last update timestamp have no such listener
 * and change only when set through their properties.
 */
package de.jensd.picmodo.app;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.entities.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

public class AppModel {

    /**
     * The bundle base name that App, Screens and this model load.
     */
    public static final String BUNDLE_NAME = "properties/PicmodoBundle";
    /**
     * Starts at 0; nothing in this class updates it.
     */
    private LongProperty lastUpdateTimestampProperty;
    private IntegerProperty pictureCountProperty;
    private IntegerProperty categoryCountProperty;
    private IntegerProperty appUserCountProperty;
    /**
     * Starts at 150 in init, which differs from defaultThumbnailWidth (250); nothing in this class
     * links the two values.
     */
    private IntegerProperty thumbnailWidthProperty;
    private IntegerProperty pictureLicenseCountProperty;
    private IntegerProperty pictureFlagCountProperty;
    /**
     * Keyed by Long; putting an existing key replaces its Category, so the category count stays
     * the same.
     */
    private ObservableMap<Long, Category> categoriesMap;
    private ObservableList<Picture> filteredPictures;
    private ObservableList<AppUser> appUsers;
    private ObservableList<PictureLicense> pictureLicenses;
    private ObservableList<PictureFlag> pictureFlags;
    private ObservableList<Picture> selectedPictures;
    private ObservableList<Picture> clipboard;
    private ObjectProperty<Picture> currentPictureProperty;
    private ObjectProperty<AppUser> currentUserProperty;
    /**
     * Loaded when the model is built; if the bundle cannot be found, ResourceBundle.getBundle
     * throws MissingResourceException out of the constructor.
     */
    private final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
    private ObjectProperty<Setting> storageHomeSettingProperty;
    private ObjectProperty<String> lastDirectoryProperty;
    private final int defaultThumbnailWidth = 250;
    /**
     * These two are object properties, so unlike the BooleanProperty fields below they start as
     * null rather than false until a value is set.
     */
    private ObjectProperty<Boolean> userAdminProperty;
    private ObjectProperty<Boolean> userReadonlyProperty;
    private BooleanProperty databaseReachableProperty;
    private BooleanProperty lockScreenProperty;
    private StringProperty lockScreenMessageProperty;

    public AppModel() {
        init();
    }

    /**
     * All properties and collections are created before any listener is attached, because each
     * listener reads the collection it watches and writes a count property that must already
     * exist. The counts start at 0, which matches the collections being empty at this point.
     */
    private void init() {
        this.lastUpdateTimestampProperty = new SimpleLongProperty(0);
        this.pictureCountProperty = new SimpleIntegerProperty(0);
        this.categoryCountProperty = new SimpleIntegerProperty(0);
        this.appUserCountProperty = new SimpleIntegerProperty(0);
        this.pictureLicenseCountProperty = new SimpleIntegerProperty(0);
        this.pictureFlagCountProperty = new SimpleIntegerProperty(0);
        this.thumbnailWidthProperty = new SimpleIntegerProperty(150);
        this.selectedPictures = FXCollections.observableArrayList();
        this.clipboard = FXCollections.observableArrayList();
        this.filteredPictures = FXCollections.observableArrayList();
        this.categoriesMap = FXCollections.observableHashMap();
        this.appUsers = FXCollections.observableArrayList();
        this.currentPictureProperty = new SimpleObjectProperty<>();
        this.currentUserProperty = new SimpleObjectProperty<>();
        this.lastDirectoryProperty = new SimpleObjectProperty<>();
        this.userAdminProperty = new SimpleObjectProperty<>();
        this.userReadonlyProperty = new SimpleObjectProperty<>();
        this.storageHomeSettingProperty = new SimpleObjectProperty<>();
        this.pictureLicenses = FXCollections.observableArrayList();
        this.pictureFlags = FXCollections.observableArrayList();
        this.databaseReachableProperty = new SimpleBooleanProperty(Boolean.FALSE);
        this.lockScreenProperty = new SimpleBooleanProperty(Boolean.FALSE);
        this.lockScreenMessageProperty = new SimpleStringProperty();

        appUsers.addListener(new ListChangeListener<AppUser>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends AppUser> c) {
                // Uses the list's size rather than the change details, so one batched change is
                // handled in a single step; for example setAll with 3 users on a list of 5 leaves
                // the count at 3.
                appUserCountProperty.set(appUsers.size());
            }
        });
        categoriesMap.addListener(new MapChangeListener<Long, Category>() {
            @Override
            public void onChanged(Change<? extends Long, ? extends Category> change) {
                // Fires on every put and remove; replacing the value of an existing key still
                // fires but sets the same size.
                categoryCountProperty.set(categoriesMap.size());
            }

        });
        pictureLicenses.addListener(new ListChangeListener<PictureLicense>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends PictureLicense> c) {
                pictureLicenseCountProperty.set(pictureLicenses.size());
            }

        });
        pictureFlags.addListener(new ListChangeListener<PictureFlag>() {
            @Override
            public void onChanged(Change<? extends PictureFlag> change) {
                pictureFlagCountProperty.set(pictureFlags.size());
            }

        });
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public StringProperty getLockScreenMessageProperty() {
        return lockScreenMessageProperty;
    }

    public BooleanProperty getLockScreenProperty() {
        return lockScreenProperty;
    }

    public BooleanProperty getDatabaseReachableProperty() {
        return databaseReachableProperty;
    }

    /**
     * A null argument is stored as false by BooleanProperty.setValue.
     */
    public void setDatabaseReachable(Boolean value) {
        this.databaseReachableProperty.setValue(value);
    }

    /**
     * Boxes the primitive value, so this never returns null and is false until set.
     */
    public Boolean isDatabaseReachable() {
        return this.databaseReachableProperty.getValue();
    }

    public ObjectProperty<Setting> getStorageHomeSettingProperty() {
        return storageHomeSettingProperty;
    }

    public void setStorageHomeSetting(Setting storageHomeSetting) {
        this.storageHomeSettingProperty.setValue(storageHomeSetting);
    }

    /**
     * Null until setStorageHomeSetting or the property is given a value.
     */
    public Setting getStorageHomeSetting() {
        return storageHomeSettingProperty.getValue();
    }

    public int getDefaultThumbnailWidth() {
        return defaultThumbnailWidth;
    }

    public ObjectProperty<String> getLastDirectoryProperty() {
        return lastDirectoryProperty;
    }

    public String getLastDirectory() {
        return lastDirectoryProperty.get();
    }

    public void setLastDirectory(String lastDirectory) {
        lastDirectoryProperty.setValue(lastDirectory);
    }

    public ObservableList<AppUser> getAppUsers() {
        return appUsers;
    }

    public ObservableMap<Long, Category> getCategories() {
        return categoriesMap;
    }

    public ObjectProperty<AppUser> getCurrentUserProperty() {
        return currentUserProperty;
    }

    public AppUser getCurrentUser() {
        return currentUserProperty.getValue();
    }

    public void setCurrentUser(AppUser user) {
        currentUserProperty.setValue(user);
    }

    public ObjectProperty<Picture> getCurrentPictureProperty() {
        return currentPictureProperty;
    }

    public ObjectProperty<Boolean> getUserAdminProperty() {
        return userAdminProperty;
    }

    public ObjectProperty<Boolean> getUserReadonlyProperty() {
        return userReadonlyProperty;
    }

    public Picture getCurrentPicture() {
        return currentPictureProperty.getValue();
    }

    public void setCurrentPicture(Picture currentPicture) {
        currentPictureProperty.setValue(currentPicture);
    }

    public LongProperty getLastUpdateTimestampProperty() {
        return lastUpdateTimestampProperty;
    }

    public IntegerProperty getAppUserCountProperty() {
        return appUserCountProperty;
    }

    public IntegerProperty getCategoryCountProperty() {
        return categoryCountProperty;
    }

    public IntegerProperty getPictureCountProperty() {
        return pictureCountProperty;
    }

    public IntegerProperty getPictureFlagCountProperty() {
        return pictureFlagCountProperty;
    }

    public IntegerProperty getPictureLicenseCountProperty() {
        return pictureLicenseCountProperty;
    }

    public IntegerProperty getThumbnailWidthProperty() {
        return thumbnailWidthProperty;
    }

    public ObservableList<Picture> getSelectedPictures() {
        return selectedPictures;
    }

    /**
     * getFilteredPictures and getFilteredPicturesList return the same list instance, so a change
     * made through either is seen by both.
     */
    public ObservableList<Picture> getFilteredPictures() {
        return filteredPictures;
    }

    public ObservableList<Picture> getFilteredPicturesList() {
        return filteredPictures;
    }

    public ObservableList<Picture> getClipboard() {
        return clipboard;
    }

    public ObservableList<PictureLicense> getPictureLicenses() {
        return pictureLicenses;
    }

    public ObservableList<PictureFlag> getPictureFlags() {
        return pictureFlags;
    }

    /**
     * Reads the live property, which is 150 until changed, not getDefaultThumbnailWidth.
     */
    public int getThumbnailWidth() {
        return thumbnailWidthProperty.get();
    }

    /**
     * Maps a role index to localized text: 0, 1 and 2 select the administrator, user and readonly
     * keys, so getRoleName(1) returns the text under user.role.user. Any other index, such as -1
     * or 3, returns the fixed string "unbekannt" without a bundle lookup; a key absent from the
     * bundle makes getString throw MissingResourceException.
     */
    public String getRoleName(int roleIndex) {
        switch (roleIndex) {
            case 0:
                return resourceBundle.getString("user.role.administrator");
            case 1:
                return resourceBundle.getString("user.role.user");
            case 2:
                return resourceBundle.getString("user.role.readonly");
            default:
                return "unbekannt";
        }
    }

    /**
     * Uses the same index order as getRoleName to pick a style class name; an index outside 0 to 2
     * yields "unbekannt", which is not one of the three node style names.
     */
    public String getRoleStyleName(int roleIndex) {
        switch (roleIndex) {
            case 0:
                return "users-admin-node";
            case 1:
                return "users-user-node";
            case 2:
                return "users-readonly-node";
            default:
                return "unbekannt";
        }
    }

    /**
     * Builds three lines of label, dashes and count, each ending in a newline; with 12 pictures
     * the first line is "Pictures ---------12". The picture count reflects only what was last set
     * on its property, while the category and user counts follow their collections.
     */
    public String getInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Pictures ---------").append(pictureCountProperty.get()).append('\n');
        builder.append("Categories -------").append(categoryCountProperty.get()).append('\n');
        builder.append("Users ------------").append(appUserCountProperty.get()).append('\n');
        return builder.toString();
    }

    /**
     * Returns a new mutable list on each call, with the localized yes at index 0 and no at index
     * 1, so index 0 stands for yes.
     */
    public List<String> createYesNoList() {
        List<String> list = new ArrayList<>();
        list.add(resourceBundle.getString("user.choice.yes"));
        list.add(resourceBundle.getString("user.choice.no"));
        return list;
    }
}
