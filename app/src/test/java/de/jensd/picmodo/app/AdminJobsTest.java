/*
 * UI tests that drive the running app through the AppTestSupport helpers and check both what the
 * screens show and what the app stores. One app instance, one admin login, one temp folder and one
 * UNIQUE suffix serve all tests, and @Order fixes their sequence, so each test starts from the
 * state the previous one left. Most tests delete the users, categories, flags, licenses and
 * pictures they create, and the storage test writes the original folder back. Node access and app
 * calls go through onFx, with lambdas that return a value.
 */
package de.jensd.picmodo.app;

import static de.jensd.picmodo.app.AppTestSupport.BUNDLE;
import static de.jensd.picmodo.app.AppTestSupport.app;
import static de.jensd.picmodo.app.AppTestSupport.click;
import static de.jensd.picmodo.app.AppTestSupport.clickItem;
import static de.jensd.picmodo.app.AppTestSupport.fire;
import static de.jensd.picmodo.app.AppTestSupport.item;
import static de.jensd.picmodo.app.AppTestSupport.loginAs;
import static de.jensd.picmodo.app.AppTestSupport.logout;
import static de.jensd.picmodo.app.AppTestSupport.lookup;
import static de.jensd.picmodo.app.AppTestSupport.navigationPages;
import static de.jensd.picmodo.app.AppTestSupport.onFx;
import static de.jensd.picmodo.app.AppTestSupport.open;
import static de.jensd.picmodo.app.AppTestSupport.text;
import static de.jensd.picmodo.app.AppTestSupport.openPage;
import static de.jensd.picmodo.app.AppTestSupport.scene;
import static de.jensd.picmodo.app.AppTestSupport.type;
import static de.jensd.picmodo.app.AppTestSupport.waitForPictures;
import static de.jensd.picmodo.app.AppTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jensd.picmodo.app.controls.PageFactory.Pages;
import de.jensd.picmodo.app.controls.PictureView;
import de.jensd.picmodo.builder.AppUserBuilder;
import de.jensd.picmodo.builder.PictureBuilder;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.utils.StorageUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin jobs: users, categories, flags and licenses editors, storage admin, skins, top bar.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AdminJobsTest {

    /**
     * The field is static, so JUnit makes one folder for the whole class; it holds the generated
     * picture files and the storage folder tried in the storage admin test.
     */
    @TempDir
    static Path tempDir;
    /**
     * The nanoTime suffix makes the logins and names created here differ from any record already
     * stored.
     */
    static final String UNIQUE = Long.toString(System.nanoTime());

    @BeforeAll
    static void start() throws Exception {
        // The app is started and logged in once for all tests; every test expects to begin as this
        // admin account.
        AppTestSupport.startApp();
        loginAs("alex", "CHANGE_ME");
    }

    static boolean disabled(Node parent, String id) throws Exception {
        final Node node = lookup(parent, id);
        // isDisabled is also true when an ancestor is disabled, so this tells whether the user
        // could actually use the node.
        return onFx(() -> node.isDisabled());
    }

    static AppUser storedUser(String login) throws Exception {
        // Searches the users from findAppUserEntities; null when no user has the login, which the
        // asserts use to prove a rename or delete.
        for (AppUser user : onFx(() -> app.findAppUserEntities())) {
            if (login.equals(user.getLogin())) {
                return user;
            }
        }
        return null;
    }

    /**
     * The navigation pages the user gets at the login; alex is logged in again afterwards.
     */
    static List<String> pagesOf(String login, String password) throws Exception {
        // The pages are read right after the login, so they reflect that user's role; logging back
        // in as the admin puts later steps back where they expect to be.
        logout();
        loginAs(login, password);
        List<String> pages = navigationPages();
        logout();
        loginAs("alex", "CHANGE_ME");
        return pages;
    }

    static void clickUser(Pane users, final String login) throws Exception {
        final ListView<AppUser> list = lookup(users, "userListView");
        // findFirst().get() throws NoSuchElementException when no listed user has the login, which
        // fails the test at once.
        AppUser user = onFx(() -> list.getItems().stream().filter(u -> login.equals(u.getLogin())).findFirst().get());
        clickItem(list, user);
    }

    /**
     * Stores a picture of the current user, as the import does.
     */
    static Picture storedPicture(PictureBuilder builder) throws Exception {
        // The creation user is whoever is logged in, and the original is a freshly generated png
        // in the temp folder; the nanoTime file name keeps repeated calls from overwriting each
        // other.
        final Picture picture = builder.creationUser(onFx(() -> app.getCurrentUser())).originalPicture(
                TestPictures.create(tempDir.toFile(), System.nanoTime() + ".png", "png").getAbsolutePath()).build();
        // The lambda returns null only because onFx takes a lambda that yields a value; the same
        // pattern recurs below.
        onFx(() -> {
            app.create(picture);
            return null;
        });
        return picture;
    }

    /**
     * Loads the picture as stored, then deletes it.
     */
    static Picture storedAndDeleted(final Picture picture) throws Exception {
        return onFx(() -> {
            // The picture is read back before it is deleted, so the asserts can inspect what was
            // stored, such as categories or flags left on it after their editors deleted them.
            Picture stored = app.findPicture(picture.getId());
            app.delete(picture);
            return stored;
        });
    }

    static void press(final Node node, final KeyCode key) throws Exception {
        onFx(() -> {
            // Only KEY_RELEASED is fired, with no modifier keys; the tests rely on the edit field
            // acting on the release of ENTER or ESCAPE alone.
            Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", key, false, false, false, false));
            return null;
        });
    }

    @Test
    @Order(1)
    void usersEditorAddsEditsAndDeletesUsersWhoseRolesTakeEffect() throws Exception {
        Pane users = open(Pages.PAGE_USERS_EDITOR, app.getScreens().getUsersEditorPane());
        final ListView<AppUser> list = lookup(users, "userListView");
        final ChoiceBox<String> roles = lookup(users, "roleChoiceBox");
        final CheckBox changePassword = lookup(users, "changePasswordCheckBox");
        String login = "reader" + UNIQUE;

        fire(users, "addButton");
        assertTrue(onFx(() -> changePassword.isSelected()) && !disabled(users, "nameField"));
        type(users, "nameField", "Robin Reader");
        type(users, "loginField", login);
        type(users, "passwordField1", "secret1");
        // A second password that differs from the first gives the not-matching message, and
        // retyping it flips the label, so the label follows the second field's text.
        type(users, "passwordField2", "secret");
        assertEquals(BUNDLE.getString("users.editor.message.passwordsNotMatching"), text(users, "passwordLabel"));
        type(users, "passwordField2", "secret1");
        assertEquals(BUNDLE.getString("users.editor.message.passwordsMatching"), text(users, "passwordLabel"));
        onFx(() -> {
            roles.getSelectionModel().select(AppUser.ROLE_READONLY);
            return null;
        });
        fire(users, "saveButton");
        AppUser stored = storedUser(login);
        assertEquals("Robin Reader", stored.getFullname());
        assertEquals(AppUser.ROLE_READONLY, stored.getRoleIndex());
        // Passwords are stored as encryptPassword output, so the test compares against the same
        // call and never against plain text.
        assertEquals(StorageUtils.encryptPassword("secret1"), stored.getPassword());
        // A read-only user gets the picture browser but none of the new, import, admin or trash
        // entries.
        List<String> pages = pagesOf(login, "secret1");
        assertTrue(pages.contains(Pages.PAGE_PICTURES_BROWSER.toString()), pages.toString());
        assertFalse(pages.contains(Pages.CATEGORY_NEW.toString()) || pages.contains(Pages.PAGE_IMPORT_PICTURES.toString())
                || pages.contains(Pages.CATEGORY_ADMIN.toString()) || pages.contains(Pages.PAGE_TRASH.toString()), pages.toString());

        // name, login, role and password
        String newLogin = "admin" + UNIQUE;
        // The page is reopened because pagesOf logged out and in again in between.
        open(Pages.PAGE_USERS_EDITOR, users);
        clickUser(users, login);
        assertEquals("Robin Reader", text(users, "nameField"));
        fire(users, "editButton");
        type(users, "nameField", "Robin Admin");
        type(users, "loginField", newLogin);
        onFx(() -> {
            roles.getSelectionModel().select(AppUser.ROLE_ADMIN);
            changePassword.setSelected(true);
            return null;
        });
        type(users, "passwordField1", "secret2");
        type(users, "passwordField2", "secret2");
        fire(users, "saveButton");
        stored = storedUser(newLogin);
        assertEquals("Robin Admin", stored.getFullname());
        assertEquals(AppUser.ROLE_ADMIN, stored.getRoleIndex());
        assertEquals(StorageUtils.encryptPassword("secret2"), stored.getPassword());
        // The old login must be gone, which proves the save renamed the user instead of adding a
        // second one.
        assertNull(storedUser(login));
        pages = pagesOf(newLogin, "secret2");
        assertTrue(pages.containsAll(List.of(Pages.PAGE_IMPORT_PICTURES.toString(), Pages.PAGE_USERS_EDITOR.toString(),
                Pages.PAGE_TRASH.toString())), pages.toString());

        // the role alone; the password stays, also with the box ticked and no password typed
        open(Pages.PAGE_USERS_EDITOR, users);
        clickUser(users, newLogin);
        fire(users, "editButton");
        onFx(() -> {
            roles.getSelectionModel().select(AppUser.ROLE_USER);
            changePassword.setSelected(true);
            return null;
        });
        fire(users, "saveButton");
        assertEquals(StorageUtils.encryptPassword("secret2"), storedUser(newLogin).getPassword());
        pages = pagesOf(newLogin, "secret2");
        // The plain user role keeps import but loses the admin category and the trash.
        assertTrue(pages.contains(Pages.PAGE_IMPORT_PICTURES.toString()), pages.toString());
        assertFalse(pages.contains(Pages.CATEGORY_ADMIN.toString()) || pages.contains(Pages.PAGE_TRASH.toString()), pages.toString());

        // a save the database refuses (a name past its 255 characters) leaves the form editing
        open(Pages.PAGE_USERS_EDITOR, users);
        clickUser(users, newLogin);
        fire(users, "editButton");
        type(users, "nameField", "R".repeat(300));
        fire(users, "saveButton");
        // An enabled save button shows the form is still editing after the refused save, and the
        // stored name stays as it was.
        assertFalse(disabled(users, "saveButton"));
        assertEquals("Robin Admin", storedUser(newLogin).getFullname());
        // Cancel leaves edit mode first, so remove acts on the selected user.
        fire(users, "cancelButton");
        fire(users, "removeButton");
        assertNull(storedUser(newLogin));
        assertFalse(onFx(() -> list.getItems().stream().anyMatch(u -> newLogin.equals(u.getLogin()))));

        // a new user the database refuses stays in the form until cancel drops it
        int count = onFx(() -> list.getItems().size());
        fire(users, "addButton");
        // Add puts an unsaved user into the list before any save, one row more than before.
        assertEquals(count + 1, (int) onFx(() -> list.getItems().size()));
        type(users, "nameField", "N".repeat(300));
        type(users, "loginField", "refused" + UNIQUE);
        fire(users, "saveButton");
        assertFalse(disabled(users, "saveButton"));
        assertNull(storedUser("refused" + UNIQUE));
        fire(users, "cancelButton");
        assertEquals(count, (int) onFx(() -> list.getItems().size()));
        // All listed users must have a nonzero id, so no unsaved entry is left after cancel.
        assertTrue(onFx(() -> list.getItems().stream().allMatch(u -> u.getId() != 0L)));
        // the discarded user is not offered for edit or delete
        assertTrue(disabled(users, "editButton") && disabled(users, "removeButton"));
        // The form is blanked rather than left showing the discarded user.
        assertEquals("", text(users, "nameField"));
    }

    static TextField categoryEditField(final TreeView<Category> tree) throws Exception {
        // The rename opens an edit field inside a tree cell that may appear later, so waitUntil
        // polls until it exists and is visible.
        waitUntil(() -> tree.lookup(".text-field") != null && tree.lookup(".text-field").isVisible());
        return onFx(() -> (TextField) tree.lookup(".text-field"));
    }

    static Category storedCategory(Long id) throws Exception {
        return onFx(() -> app.getAppJpaController().findCategory(id));
    }

    /**
     * Selects the newest category in the editor's tree.
     */
    static Category selectNewest(final TreeView<Category> tree) throws Exception {
        return onFx(() -> {
            // The largest key of getCategories is taken as the newest category, which holds only
            // while keys grow with each new category.
            Category newest = app.getCategories().get(Collections.max(app.getCategories().keySet()));
            // item finds the tree item that holds the category; the selection is what add, rename
            // and delete act on next.
            tree.getSelectionModel().select(item(tree.getRoot(), newest));
            return newest;
        });
    }

    @Test
    @Order(2)
    void categoriesEditorAddsRenamesAndDeletes() throws Exception {
        Pane editor = open(Pages.PAGE_CATEGORIES_EDITOR, app.getScreens().getCategoriesEditorPane());
        final TreeView<Category> tree = lookup(editor, "categoriesTreeView");
        // add and delete do nothing with no category selected, delete nothing on the root
        int categories = onFx(() -> app.getCategories().size());
        onFx(() -> {
            tree.getSelectionModel().clearSelection();
            return null;
        });
        fire(editor, "addButton");
        fire(editor, "deleteButton");
        onFx(() -> {
            tree.getSelectionModel().select(tree.getRoot());
            return null;
        });
        fire(editor, "deleteButton");
        // Both the in-memory map and the stored list keep their size, so none of the three clicks
        // changed anything.
        assertEquals(categories, (int) onFx(() -> app.getCategories().size()));
        assertEquals(categories, onFx(() -> app.findCategoryEntities()).size());
        // Add top-level is fired with the root selected and must still create a category without a
        // parent.
        fire(editor, "addTopLevelButton");
        final Category top = selectNewest(tree);
        // Checked on the stored copy, not on the object held by the tree.
        assertTrue(storedCategory(top.getId()).isTopLevel());

        String name = "Trips" + UNIQUE;
        fire(editor, "renameButton");
        TextField field = categoryEditField(tree);
        onFx(() -> {
            field.setText(name);
            return null;
        });
        // Enter commits the new name, and the stored category takes it.
        press(field, KeyCode.ENTER);
        assertEquals(name, storedCategory(top.getId()).getName());
        fire(editor, "renameButton");
        final TextField again = categoryEditField(tree);
        onFx(() -> {
            again.setText("scribble");
            return null;
        });
        // Escape cancels, so both the stored category and the tree's object keep the committed
        // name.
        press(again, KeyCode.ESCAPE);
        assertEquals(name, storedCategory(top.getId()).getName());
        assertEquals(name, top.getName());
        // the field starts with the name, not with the text of the cancelled edit
        fire(editor, "renameButton");
        final TextField third = categoryEditField(tree);
        assertEquals(name, onFx(() -> third.getText()));
        press(third, KeyCode.ESCAPE);

        // The top category is still selected from selectNewest, so add creates its child.
        fire(editor, "addButton");
        final Category child = selectNewest(tree);
        Category storedChild = storedCategory(child.getId());
        assertEquals(top.getId(), storedChild.getParent().getId());
        assertFalse(storedChild.isTopLevel());

        // the child goes with its parent, and off the pictures loaded afterwards
        Picture picture = storedPicture(PictureBuilder.create().addCategory(top).addCategory(child));
        onFx(() -> {
            tree.getSelectionModel().select(item(tree.getRoot(), top));
            return null;
        });
        fire(editor, "deleteButton");
        assertNull(onFx(() -> item(tree.getRoot(), top)));
        List<Category> stored = onFx(() -> app.findCategoryEntities());
        assertFalse(stored.contains(top) || stored.contains(child), stored.toString());
        // storedAndDeleted also removes the test picture, so this check doubles as cleanup.
        assertEquals(List.of(), storedAndDeleted(picture).getCategories());
    }

    @Test
    @Order(3)
    void flagsEditorCreatesRenamesAndDeletes() throws Exception {
        Pane editor = open(Pages.PAGE_FLAGS_EDITOR, app.getScreens().getPictureFlagsEditorPane());
        final ListView<PictureFlag> list = lookup(editor, "availableFlagsListView");
        // a click with nothing selected
        onFx(() -> {
            list.getSelectionModel().clearSelection();
            return null;
        });
        click(list, 1);
        fire(editor, "newFlagButton");
        // New flags are appended, so the last list item is the one just created; it is stored at
        // once under the default name NEU.
        final PictureFlag flag = onFx(() -> list.getItems().get(list.getItems().size() - 1));
        assertEquals("NEU", onFx(() -> app.findPictureFlag(flag.getId())).getName());
        assertEquals("NEU", text(editor, "flagNameField"));
        assertFalse(disabled(editor, "flagNameField") || disabled(editor, "saveButton"));

        String name = "Print" + UNIQUE;
        type(editor, "flagNameField", name);
        fire(editor, "saveButton");
        assertEquals(name, onFx(() -> app.findPictureFlag(flag.getId())).getName());
        // After the save the name field is disabled again, which shows the form left edit mode.
        assertTrue(disabled(editor, "flagNameField"));

        // The flag is put on a stored picture so that its removal from the picture can be checked
        // after the delete.
        Picture picture = storedPicture(PictureBuilder.create().addFlag(flag));
        // Clicking the flag loads it into the form.
        clickItem(list, flag);
        assertEquals(name, text(editor, "flagNameField"));

        // a save the database refuses keeps the stored name and the form editing; cancel shows it
        fire(editor, "editButton");
        type(editor, "flagNameField", "P".repeat(300));
        fire(editor, "saveButton");
        // The flag object in the list keeps the old name too, so a refused save leaves memory
        // unchanged as well as the store.
        assertEquals(name, flag.getName());
        assertFalse(disabled(editor, "saveButton"));
        fire(editor, "cancelButton");
        assertEquals(name, text(editor, "flagNameField"));
        fire(editor, "deleteFlagButton");
        assertNull(onFx(() -> app.findPictureFlag(flag.getId())));
        assertFalse(onFx(() -> list.getItems().contains(flag)));
        // The picture read back has lost the deleted flag; reading it also deletes the picture.
        assertEquals(List.of(), storedAndDeleted(picture).getFlags());
    }

    @Test
    @Order(4)
    void licensesEditorAddsEditsCancelsAndRemoves() throws Exception {
        Pane editor = open(Pages.PAGE_LICENSES_EDITOR, app.getScreens().getPictureLicenseEditorPane());
        final ListView<PictureLicense> list = lookup(editor, "pictureLicensesListView");
        // a new license is stored at once; cancel keeps it empty
        fire(editor, "addLicenseButton");
        fire(editor, "cancelButton");
        // New licenses are appended, so the last item is the one just added and left empty by the
        // cancel.
        final PictureLicense empty = onFx(() -> list.getItems().get(list.getItems().size() - 1));
        assertNotNull(onFx(() -> app.findPictureLicense(empty.getId())));
        // After cancel the form is locked again.
        assertTrue(disabled(editor, "licenseNameField"));

        fire(editor, "addLicenseButton");
        final PictureLicense license = onFx(() -> list.getItems().get(list.getItems().size() - 1));
        String name = "Own" + UNIQUE;
        type(editor, "licenseNameField", name);
        type(editor, "licenseHolderField", "Alex Sample");
        type(editor, "licenseTypeField", "all rights");
        type(editor, "descriptionField", "No copies.");
        fire(editor, "saveLicenseButton");
        PictureLicense stored = onFx(() -> app.findPictureLicense(license.getId()));
        // The four fields are compared as one list, so a failure shows every stored value at once.
        assertEquals(List.of(name, "Alex Sample", "all rights", "No copies."),
                List.of(stored.getName(), stored.getLicenseHolderName(), stored.getLicenseType(), stored.getDescription()));

        fire(editor, "editLicenseButton");
        type(editor, "licenseNameField", "scribble");
        fire(editor, "cancelButton");
        // Cancel puts the saved name back into the field, not only in the store.
        assertEquals(name, text(editor, "licenseNameField"));
        assertTrue(disabled(editor, "licenseNameField"));
        assertEquals(name, onFx(() -> app.findPictureLicense(license.getId())).getName());

        // Clicking the license first makes remove act on it rather than on whatever row was
        // selected.
        clickItem(list, license);
        fire(editor, "removeLicenseButton");
        assertNull(onFx(() -> app.findPictureLicense(license.getId())));
        assertFalse(onFx(() -> list.getItems().contains(license)));
        // no cell goes on showing the removed license
        waitUntil(() -> list.lookupAll(".list-cell").stream()
                .noneMatch(cell -> cell.isVisible() && String.valueOf(((ListCell<?>) cell).getText()).startsWith(name)));
        // The empty license from the start is removed as well, so the test leaves no license
        // behind.
        clickItem(list, empty);
        fire(editor, "removeLicenseButton");
        assertNull(onFx(() -> app.findPictureLicense(empty.getId())));
    }

    @Test
    @Order(5)
    void storageAdminShowsCountsAndSavesStorageFolderWhenUnlocked() throws Exception {
        Pane admin = open(Pages.PAGE_CACHE_CONTROL, app.getScreens().getStorageAdminPane());
        // Each count label shows the plain integer of the matching app collection or property.
        assertEquals(Integer.toString(onFx(() -> app.getPictureCountProperty().get())), text(admin, "pictureCountLabel"));
        assertEquals(Integer.toString(onFx(() -> app.getAppUsers().size())), text(admin, "usersCountLabel"));
        assertEquals(Integer.toString(onFx(() -> app.getCategories().size())), text(admin, "categoriesCountLabel"));
        assertEquals(Integer.toString(onFx(() -> app.getPictureLicenses().size())), text(admin, "pictureLicensesCountLabel"));
        // The last update time must read as four-digit year, month and day, then hours, minutes
        // and seconds.
        assertTrue(text(admin, "lastUpdateTimeLabel").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), text(admin, "lastUpdateTimeLabel"));

        final ToggleButton unlock = lookup(admin, "unlockToggleButton");
        final Node save = lookup(admin, "saveButton");
        // The field starts with the stored storage home setting; the value is kept so the loop
        // below can write it back.
        String original = text(admin, "storageBasePathField");
        assertEquals(onFx(() -> app.getStorageHomeSetting().getValue()), original);
        assertTrue(onFx(() -> unlock.isVisible() && !save.isVisible()) && disabled(admin, "storageBasePathField"));
        fire(admin, "unlockToggleButton");
        assertTrue(onFx(() -> save.isVisible()) && !disabled(admin, "storageBasePathField"));
        assertEquals(BUNDLE.getString("admin.message.lock"), text(admin, "lockMessageLabel"));
        fire(admin, "cancelButton");
        // Cancel releases the toggle and hides save again.
        assertFalse(onFx(() -> unlock.isSelected() || save.isVisible()));
        assertTrue(disabled(admin, "storageBasePathField"));
        assertEquals(BUNDLE.getString("admin.message.unlock"), text(admin, "lockMessageLabel"));

        // the DirectoryChooser's result goes into the path field
        String folder = tempDir.resolve("storage").toString();
        // The second pass writes the original path back, so later work uses the old storage folder
        // again.
        for (String path : new String[]{folder, original}) {
            fire(admin, "unlockToggleButton");
            // The path is typed into the field directly instead of going through the chooser.
            type(admin, "storageBasePathField", path);
            fire(admin, "saveButton");
            assertFalse(onFx(() -> unlock.isSelected()));
            // The save updates the in-memory setting, the stored setting and the base that
            // createStoragePath builds on.
            assertEquals(path, onFx(() -> app.getStorageHomeSetting().getValue()));
            assertEquals(path, onFx(() -> app.findSetting(app.getStorageHomeSetting().getId())).getValue());
            // A storage path made for a new file must start with the new base, so new pictures go
            // under it.
            assertTrue(onFx(() -> app.getAppJpaController().createStoragePath("a.jpg")).startsWith(path));
        }
    }

    @Test
    @Order(6)
    void skinMenuReplacesStyleSheets() throws Exception {
        final MenuButton skins = lookup(open(Pages.PAGE_OPTIONS, app.getScreens().getOptionsPane()), "skinMenu");
        // Each row holds the skin's menu text followed by the file names of the scene's style
        // sheets, in order, after choosing it; Caspian has no theme sheet.
        String[][] expected = {
            {"Light", "Icons_LIGHT.css", "Theme_LIGHT.css", "Picmodo.css"},
            {"Caspian", "Icons_LIGHT.css", "Picmodo.css"},
            {"Dark", "Icons_DARK.css", "Theme_DARK.css", "Picmodo.css"}};
        for (final String[] skin : expected) {
            // The menu item fires and the sheets are read in the same onFx call, so the check sees
            // the state right after the switch.
            List<String> sheets = onFx(() -> {
                for (MenuItem item : skins.getItems()) {
                    if (item.getText().equals(skin[0])) {
                        item.fire();
                    }
                }
                List<String> names = new ArrayList<>();
                for (String sheet : scene.getStylesheets()) {
                    // Only the part after the last slash is kept, so the check does not depend on
                    // where the sheets are loaded from.
                    names.add(sheet.substring(sheet.lastIndexOf('/') + 1));
                }
                return names;
            });
            // subList drops the menu text, and the comparison is order-sensitive; the last skin
            // chosen, Dark, stays active afterwards.
            assertEquals(List.of(skin).subList(1, skin.length), sheets, skin[0]);
        }
    }

    @Test
    @Order(7)
    void topBarResizesThumbnailsAndShowsUserAndRole() throws Exception {
        Pane topBar = app.getScreens().getTopBarPane();
        final ImageView role = lookup(topBar, "roleImageView");
        assertEquals("Alex Sample", text(topBar, "currentUserLabel"));
        // The role image carries exactly one style class, the one for the admin role.
        assertEquals(List.of(app.getRoleStyleName(AppUser.ROLE_ADMIN)), onFx(() -> new ArrayList<>(role.getStyleClass())));

        final Picture picture = storedPicture(PictureBuilder.create());
        // The new picture must be in the browser before it can be looked up, so the test waits for
        // the pictures to load.
        openPage(Pages.PAGE_PICTURES_BROWSER);
        waitForPictures();
        final Pane pictures = lookup(app.getScreens().getPictureBrowserPane(), "picturePane");
        // Every child of picturePane is cast to PictureView, so any other node there would fail
        // the cast.
        final PictureView view = onFx(() -> (PictureView) pictures.getChildren().stream()
                .filter(node -> ((PictureView) node).getPicture().equals(picture)).findFirst().get());
        final Slider slider = lookup(topBar, "thumbnailSizeSlider");
        onFx(() -> {
            slider.setValue(300);
            return null;
        });
        // Moving the slider sets the app's thumbnail width and the fit width of the shown view.
        assertEquals(300, (int) onFx(() -> app.getThumbnailWidthProperty().get()));
        assertEquals(300.0, onFx(() -> view.getFitWidth()));

        String login = "viewer" + UNIQUE;
        onFx(() -> {
            // The read-only user is created directly through the app, skipping the users editor,
            // with the password already encrypted as the login expects.
            app.create(AppUserBuilder.create().fullname("Vic Viewer").login(login)
                    .password(StorageUtils.encryptPassword("look")).readonly(true).build());
            return null;
        });
        // Cache control left unlocked is locked for the next user
        Pane admin = open(Pages.PAGE_CACHE_CONTROL, app.getScreens().getStorageAdminPane());
        fire(admin, "unlockToggleButton");
        logout();
        // After logout the top bar shows no user.
        assertEquals("", text(topBar, "currentUserLabel"));
        loginAs(login, "look");
        assertEquals("Vic Viewer", text(topBar, "currentUserLabel"));
        final ToggleButton unlock = lookup(admin, "unlockToggleButton");
        final Node save = lookup(admin, "saveButton");
        assertFalse(onFx(() -> unlock.isSelected() || save.isVisible()));
        // The role image switches to the read-only style class for the new user.
        assertEquals(List.of(app.getRoleStyleName(AppUser.ROLE_READONLY)), onFx(() -> new ArrayList<>(role.getStyleClass())));
        logout();
        onFx(() -> {
            // The user is removed through the JPA controller and the picture through app.delete,
            // both in one onFx call after the logout.
            app.getAppJpaController().delete(storedUser(login));
            app.delete(picture);
            return null;
        });
    }
}
