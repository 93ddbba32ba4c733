/*
 * End-to-end tests that drive the live application started by AppTestSupport against its database,
 * each test building on data the earlier ones left, so the Order annotations fix the sequence. The
 * first test imports the pictures, and later tests list, edit, delete and restore, filter, search
 * and export them. Setup creates categories, flags and licenses with a nanoTime suffix, so
 * repeated runs against the same database do not clash on names, and it points the storage home at
 * a temporary directory. Static fields carry the created entities, the imported shot file and the
 * browser pane from one test to the next, so a test run alone finds them null or the pictures
 * missing.
 */
package de.jensd.picmodo.app;

import static de.jensd.picmodo.app.AppTestSupport.app;
import static de.jensd.picmodo.app.AppTestSupport.click;
import static de.jensd.picmodo.app.AppTestSupport.clickItem;
import static de.jensd.picmodo.app.AppTestSupport.field;
import static de.jensd.picmodo.app.AppTestSupport.fire;
import static de.jensd.picmodo.app.AppTestSupport.item;
import static de.jensd.picmodo.app.AppTestSupport.lookup;
import static de.jensd.picmodo.app.AppTestSupport.onFx;
import static de.jensd.picmodo.app.AppTestSupport.open;
import static de.jensd.picmodo.app.AppTestSupport.text;
import static de.jensd.picmodo.app.AppTestSupport.openPage;
import static de.jensd.picmodo.app.AppTestSupport.type;
import static de.jensd.picmodo.app.AppTestSupport.waitForPictures;
import static de.jensd.picmodo.app.AppTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jensd.picmodo.app.controller.SearchController;
import de.jensd.picmodo.app.controls.PageFactory.Pages;
import de.jensd.picmodo.app.controls.PictureSearchPane;
import de.jensd.picmodo.app.controls.PictureView;
import de.jensd.picmodo.builder.CategoryBuilder;
import de.jensd.picmodo.builder.PictureFlagBuilder;
import de.jensd.picmodo.builder.PictureLicenseBuilder;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.entities.Setting;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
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
 * Jobs on pictures, from the import to the export, as an administrator runs them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PictureJobsTest {

    /**
     * Static, so JUnit gives one directory to the whole class; the imported files and the storage
     * tree under it are shared by every test.
     */
    @TempDir
    static Path tempDir;
    /**
     * Created in start with unique names; deletedCategory, deletedChild and deletedFlag are
     * deleted again in the first test to check an import that still refers to them.
     */
    static Category category;
    static Category otherCategory;
    static Category deletedCategory;
    static Category deletedChild;
    static PictureFlag flag;
    static PictureFlag otherFlag;
    static PictureFlag deletedFlag;
    static PictureLicense license;
    static PictureLicense otherLicense;
    /**
     * Set by the first test; later tests use it to find the stored picture by its original path.
     */
    static File shotJpg;
    /**
     * The pictures browser, my pictures, today, trash, category and search results all show their
     * pictures in this one pane, so the tests assert against it after each switch.
     */
    static Pane browser;

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.loginAs("alex", "CHANGE_ME");
        browser = app.getScreens().getPictureBrowserPane();
        // Suffix that keeps names distinct between runs on the same database, since the created
        // entities stay stored after the tests.
        String unique = Long.toString(System.nanoTime());
        category = CategoryBuilder.create().name("Holidays" + unique).topLevel(true).build();
        otherCategory = CategoryBuilder.create().name("Family" + unique).topLevel(true).build();
        flag = PictureFlagBuilder.create().name("Best" + unique).build();
        otherFlag = PictureFlagBuilder.create().name("Print" + unique).build();
        deletedCategory = CategoryBuilder.create().name("Trips" + unique).topLevel(true).build();
        // A child of deletedCategory, so deleting that category in the first test takes the child
        // with it.
        deletedChild = CategoryBuilder.create().name("Beach" + unique).parent(deletedCategory).build();
        deletedFlag = PictureFlagBuilder.create().name("Draft" + unique).build();
        license = PictureLicenseBuilder.create().name("Own" + unique).licenseType("all rights").build();
        otherLicense = PictureLicenseBuilder.create().name("Free" + unique).licenseType("CC0").build();
        // The storage setting is written before any import, so stored files land under
        // tempDir/storage; initModel runs after all the creates, once the entities exist.
        onFx(() -> {
            Setting storageHome = app.getStorageHomeSetting();
            storageHome.setValue(tempDir.resolve("storage").toString());
            app.edit(storageHome);
            app.create(category);
            app.create(otherCategory);
            app.create(flag);
            app.create(otherFlag);
            app.create(deletedCategory);
            app.create(deletedChild);
            app.create(deletedFlag);
            app.create(license);
            app.create(otherLicense);
            app.initModel();
            return null;
        });
    }

    /**
     * Casts every child of the picture pane to PictureView, keeping child order; any other child
     * throws ClassCastException.
     */
    static List<PictureView> views(final Pane page) throws Exception {
        final Pane picturePane = lookup(page, "picturePane");
        return onFx(() -> {
            List<PictureView> views = new ArrayList<>();
            for (Node node : picturePane.getChildren()) {
                views.add((PictureView) node);
            }
            return views;
        });
    }

    /**
     * Returns null when the picture has no view on the page, which the delete tests use to check
     * that a picture left the page.
     */
    static PictureView view(Pane page, Picture picture) throws Exception {
        for (PictureView view : views(page)) {
            if (view.getPicture().equals(picture)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Waits for the count label first because the page loads its pictures in the background; for
     * three expected pictures it waits for "3", then compares the views in order, since
     * List.equals is order-sensitive.
     */
    static void assertShows(Pane page, List<Picture> pictures) throws Exception {
        final Label count = lookup(page, "pictureCountLabel");
        waitUntil(() -> Integer.toString(pictures.size()).equals(count.getText()));
        List<Picture> shown = new ArrayList<>();
        for (PictureView view : views(page)) {
            shown.add(view.getPicture());
        }
        assertEquals(new ArrayList<>(pictures), shown);
    }

    /**
     * Matches by the absolute path of the imported file, returns the first match in query order,
     * and returns null when the file was never imported.
     */
    static Picture stored(File original) throws Exception {
        for (Picture picture : onFx(() -> app.findPictureEntities())) {
            if (original.getAbsolutePath().equals(picture.getOriginalPicture())) {
                return picture;
            }
        }
        return null;
    }

    @Test
    @Order(1)
    @SuppressWarnings("unchecked")
    void importShowsThumbnailsAndStoresPicturesWithProperties() throws Exception {
        // The import page is opened through navigation first so its controls are in the scene
        // before they are looked up.
        openPage(Pages.PAGE_IMPORT_PICTURES);
        final Pane importPage = app.getScreens().getImportPicturesPane();
        shotJpg = TestPictures.createWithExifDate(tempDir.toFile(), "shot.jpg", 0x9003, "2020:05:17 10:30:00");
        final File png = TestPictures.create(tempDir.toFile(), "plain.png", "png");
        final File gif = TestPictures.create(tempDir.toFile(), "plain.gif", "gif");
        // a digitized date only, no original date
        final File digitizedJpg = TestPictures.createWithExifDate(tempDir.toFile(), "digitized.jpg", 0x9004, "2020:05:17 10:30:00");
        // The page's private list of files to import, filled directly through reflection; adding
        // to it is what puts thumbnails on the page.
        final ObservableList<File> files = (ObservableList<File>) field(app.getScreens().getImportPicturesController(), "pictureFilesToImport");
        // Counted before the import because the database may hold pictures from earlier runs; with
        // 10 already stored, the later check expects 14.
        int storedBefore = onFx(() -> app.findPictureEntities()).size();
        // Two batches, each followed by a wait, so the thumbnails of the first are done before the
        // second arrives; the page must then show all four.
        onFx(() -> files.addAll(shotJpg, png));
        waitForPictures();
        onFx(() -> files.addAll(gif, digitizedJpg));
        waitForPictures();
        assertEquals(4, views(importPage).size());
        type(importPage, "descriptionArea", "Beach");
        final ListView<Category> categories = lookup(importPage, "categoriesListView");
        final ComboBox<PictureFlag> flags = lookup(importPage, "pictureFlagComboBox");
        final ComboBox<PictureLicense> licenses = lookup(importPage, "pictureLicenseComboBox");
        onFx(() -> {
            // The category goes straight into the form's list, while flag and license are picked
            // through their combo boxes.
            categories.getItems().add(category);
            flags.setValue(flag);
            licenses.setValue(license);
            return null;
        });
        fire(importPage, "importPicturesButton");
        final Label count = lookup(importPage, "pictureCountLabel");
        // The count drops to "0" once the import has run and cleared the page.
        waitUntil(() -> "0".equals(count.getText()));
        waitForPictures();
        assertTrue(onFx(() -> files.isEmpty()));
        assertEquals(storedBefore + 4, onFx(() -> app.findPictureEntities()).size());

        Picture picture = stored(shotJpg);
        assertEquals("Beach", picture.getDescription());
        assertEquals(List.of(category), picture.getCategories());
        assertEquals(List.of(flag), picture.getFlags());
        assertEquals(license, picture.getPictureLicense());
        assertEquals("alex", picture.getCreationUser().getLogin());
        // The shot date comes from the date in the file's EXIF data, checked to the minute.
        assertEquals("2020-05-17 10:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(picture.getShotDate()));
        Path storedFile = app.getAbsolutePicturePath(picture);
        assertTrue(Files.exists(storedFile));
        // Stored files go under the storage home in a folder per day of import,
        // storage/yyyy/MM/dd, built here from today's ISO date with its dashes turned into
        // slashes.
        assertEquals(tempDir.resolve("storage").resolve(LocalDate.now().toString().replace('-', '/')), storedFile.getParent());
        // The stored copy gets a new file name instead of keeping the original one.
        assertFalse(storedFile.getFileName().toString().equals("shot.jpg"));
        // A file without an original date gets the import day as its shot date; the digitized-only
        // JPEG gets it as well.
        assertEquals(LocalDate.now().toString(), new SimpleDateFormat("yyyy-MM-dd").format(stored(png).getShotDate()));
        assertEquals(LocalDate.now().toString(), new SimpleDateFormat("yyyy-MM-dd").format(stored(digitizedJpg).getShotDate()));
        assertTrue(Files.exists(app.getAbsolutePicturePath(stored(gif))));

        // a category on the form deleted with its child, and a flag on it deleted: the next import
        // stores its picture with the categories and flags that remain
        onFx(() -> {
            // The form now holds otherCategory plus the category and child about to be deleted,
            // and the flag about to be deleted.
            categories.getItems().setAll(otherCategory, deletedCategory, deletedChild);
            flags.setValue(deletedFlag);
            return null;
        });
        Pane categoriesEditor = open(Pages.PAGE_CATEGORIES_EDITOR, app.getScreens().getCategoriesEditorPane());
        final TreeView<Category> tree = lookup(categoriesEditor, "categoriesTreeView");
        onFx(() -> {
            // item searches the whole tree, so the category is found wherever it sits under the
            // root.
            tree.getSelectionModel().select(item(tree.getRoot(), deletedCategory));
            return null;
        });
        fire(categoriesEditor, "deleteButton");
        Pane flagsEditor = open(Pages.PAGE_FLAGS_EDITOR, app.getScreens().getPictureFlagsEditorPane());
        // clickItem selects the flag and clicks the list, which is what makes it the flag to
        // delete.
        clickItem(lookup(flagsEditor, "availableFlagsListView"), deletedFlag);
        fire(flagsEditor, "deleteFlagButton");
        // Back on the import page, the form still holds the values set above.
        openPage(Pages.PAGE_IMPORT_PICTURES);
        final File later = TestPictures.create(tempDir.toFile(), "later.png", "png");
        onFx(() -> files.add(later));
        waitForPictures();
        fire(importPage, "importPicturesButton");
        waitUntil(() -> "0".equals(count.getText()));
        // Of the three categories on the form only otherCategory survives the deletes, so it is
        // the only one stored.
        assertEquals(List.of(otherCategory), stored(later).getCategories());
        // The stored flags are the flag from the first import, not the deleted one.
        assertEquals(List.of(flag), stored(later).getFlags());
    }

    @Test
    @Order(2)
    void pagesListTheirPicturesWithCount() throws Exception {
        // Each page is compared with the controller query of the same kind, in the same order.
        openPage(Pages.PAGE_PICTURES_BROWSER);
        assertShows(browser, onFx(() -> app.findPictureEntitiesButDeleted()));
        openPage(Pages.PAGE_SHOW_MY_PICTURES);
        assertShows(browser, onFx(() -> app.findMyPictureEntities()));
        openPage(Pages.PAGE_SHOW_LOADED_TODAY);
        List<Picture> today = onFx(() -> app.findTodayAddedPictureEntities());
        assertShows(browser, today);
        // The shot was imported in the first test of this run, so it is among today's pictures.
        assertTrue(today.contains(stored(shotJpg)));
        openPage(Pages.PAGE_TRASH);
        // No picture has been deleted in this run yet, so the trash shows only what earlier runs
        // left there.
        assertShows(browser, onFx(() -> app.findDeletedPictureEntities()));
    }

    @Test
    @Order(3)
    @SuppressWarnings("unchecked")
    void propertiesShowChangeApplyAndRevert() throws Exception {
        openPage(Pages.PAGE_PICTURES_BROWSER);
        waitForPictures();
        Picture picture = stored(shotJpg);
        // A single click selects the picture and fills the property fields from it.
        click(view(browser, picture), 1);
        // The user field shows the full name of the creating user, not the login.
        assertEquals("Alex Sample", text(browser, "userNameField"));
        assertEquals("Beach", text(browser, "descriptionArea"));
        assertEquals(shotJpg.getAbsolutePath(), text(browser, "originalPictureField"));
        assertEquals(app.getAbsolutePicturePath(picture).toString(), text(browser, "storagePictureField"));
        assertEquals(license.getName(), text(browser, "pictureLicenseNameField"));
        assertFalse(text(browser, "shotDateField").isEmpty());
        final ListView<Category> categories = lookup(browser, "categoriesListView");
        final ListView<PictureFlag> flags = lookup(browser, "pictureFlagsListView");
        assertEquals(List.of(flag), onFx(() -> new ArrayList<>(flags.getItems())));

        final TextInputControl description = lookup(browser, "descriptionArea");
        final ComboBox<PictureLicense> licenses = lookup(browser, "pictureLicenseComboBox");
        final ComboBox<PictureFlag> flagBox = lookup(browser, "pictureFlagComboBox");
        onFx(() -> {
            description.setText("Beach at noon");
            // setText changes only the text, so a key press is fired as well for the handlers that
            // react to typing.
            Event.fireEvent(description, new KeyEvent(KeyEvent.KEY_PRESSED, "n", "n", KeyCode.N, false, false, false, false));
            licenses.setValue(otherLicense);
            // a flag the picture has already is not added again
            flagBox.setValue(flag);
            flagBox.setValue(otherFlag);
            // Trace of the pending flags: [flag]; setting flag again leaves [flag]; otherFlag
            // gives [flag, otherFlag]; removing flag leaves [otherFlag], which is what the apply
            // below stores.
            flags.getSelectionModel().select(flag);
            return null;
        });
        fire(browser, "removeFlagButton");
        // categories through the assign editor
        fire(browser, "editAssignedCategoriesButton");
        // The edit button opens the assign editor, whose tree lists the categories that can be
        // added.
        Pane assign = app.getScreens().getCategoriesAssignPane();
        final TreeView<Category> available = lookup(assign, "availableCategoriesTree");
        onFx(() -> {
            // Only the root's direct children are searched, which is enough because otherCategory
            // is top level.
            for (TreeItem<Category> item : available.getRoot().getChildren()) {
                if (item.getValue().equals(otherCategory)) {
                    available.getSelectionModel().select(item);
                }
            }
            return null;
        });
        fire(assign, "addCategoriesButton");
        // Apply returns the chosen categories to the browser's list, which the next assertion
        // checks.
        fire(assign, "applyButton");
        assertTrue(onFx(() -> categories.getItems().contains(otherCategory)));
        fire(browser, "applyChangesButton");

        // Read back from the database by id, so the assertions see what was stored, not the form.
        Picture changed = onFx(() -> app.findPicture(picture.getId()));
        assertEquals("Beach at noon", changed.getDescription());
        assertEquals(otherLicense, changed.getPictureLicense());
        assertEquals(List.of(otherFlag), changed.getFlags());
        // The assign editor adds to the existing categories, so both the imported one and the new
        // one are kept.
        assertTrue(changed.getCategories().contains(category) && changed.getCategories().contains(otherCategory));

        // Changes made after the apply, which the revert below must undo.
        onFx(() -> {
            description.setText("scribble");
            flagBox.setValue(flag);
            return null;
        });
        final Button revert = lookup(browser, "revertChangesButton");
        onFx(() -> {
            revert.fire();
            return null;
        });
        assertEquals("Beach at noon", text(browser, "descriptionArea"));
        // Revert restores the values of the last apply: the changed description and [otherFlag].
        assertEquals(List.of(otherFlag), onFx(() -> new ArrayList<>(flags.getItems())));

        // a reverted removal, then two applies: the picture selected again shows what is stored
        PictureView shown = view(browser, picture);
        // Clicking another picture and back reloads the form from the stored picture.
        PictureView other = view(browser, stored(new File(tempDir.toFile(), "plain.png")));
        click(other, 1);
        click(shown, 1);
        onFx(() -> {
            flags.getSelectionModel().select(otherFlag);
            return null;
        });
        // Removing otherFlag leaves [], and the revert below brings back [otherFlag].
        fire(browser, "removeFlagButton");
        fire(browser, "revertChangesButton");
        onFx(() -> {
            // A ComboBox reports a value change only when the value differs, so it is cleared
            // first to make setting flag count even if flag is already there; the apply then
            // stores [otherFlag, flag].
            flagBox.setValue(null);
            flagBox.setValue(flag);
            return null;
        });
        fire(browser, "applyChangesButton");
        onFx(() -> {
            flags.getSelectionModel().select(flag);
            return null;
        });
        // Removing flag and applying again brings the picture back to [otherFlag], which the
        // reselect must show both in the list and in the database.
        fire(browser, "removeFlagButton");
        fire(browser, "applyChangesButton");
        click(other, 1);
        click(shown, 1);
        assertEquals(List.of(otherFlag), onFx(() -> new ArrayList<>(flags.getItems())));
        assertEquals(List.of(otherFlag), onFx(() -> app.findPicture(picture.getId())).getFlags());

        // an Apply the database refuses (a description past its 255 characters) stays offered
        onFx(() -> {
            // 300 characters, past the 255 the comment above names.
            description.setText("B".repeat(300));
            Event.fireEvent(description, new KeyEvent(KeyEvent.KEY_PRESSED, "b", "b", KeyCode.B, false, false, false, false));
            return null;
        });
        fire(browser, "applyChangesButton");
        final Button apply = lookup(browser, "applyChangesButton");
        // After the refused apply the button stays enabled, and the database keeps the previous
        // description.
        assertFalse(onFx(() -> apply.isDisabled()));
        assertEquals("Beach at noon", onFx(() -> app.findPicture(picture.getId())).getDescription());
        // Sets the valid description back and applies it, so later tests see the picture in a
        // stored state.
        type(browser, "descriptionArea", "Beach at noon");
        fire(browser, "applyChangesButton");

        // a picture without a license shows no license after one with a license
        click(other, 1);
        // Clears the license of plain.png, and the key press marks the form as edited so the apply
        // stores it.
        onFx(() -> {
            licenses.setValue(null);
            Event.fireEvent(description, new KeyEvent(KeyEvent.KEY_PRESSED, "n", "n", KeyCode.N, false, false, false, false));
            return null;
        });
        fire(browser, "applyChangesButton");
        click(shown, 1);
        // The license name is read again on each selection, so the empty field for plain.png shows
        // the name of the previous picture did not carry over.
        assertEquals(otherLicense.getName(), text(browser, "pictureLicenseNameField"));
        click(other, 1);
        assertEquals("", text(browser, "pictureLicenseNameField"));
    }

    @Test
    @Order(4)
    void deleteMovesToTrashAndUndeleteBack() throws Exception {
        // The shot and the GIF are deleted and restored, while plain.png stays untouched as a
        // control.
        final List<Picture> pictures = List.of(stored(shotJpg), stored(new File(tempDir.toFile(), "plain.gif")));
        Picture other = stored(new File(tempDir.toFile(), "plain.png"));
        // a click selects one picture alone; a shortcut click adds one
        click(view(browser, other), 1);
        click(view(browser, pictures.get(0)), 1);
        // Only the clicked picture is selected, and the earlier one is deselected.
        assertEquals(List.of(pictures.get(0)), onFx(() -> new ArrayList<>(app.getSelectedPictures())));
        assertFalse(onFx(() -> view(browser, other).isSelected()));
        click(view(browser, pictures.get(1)), 1, true);
        assertEquals(pictures, onFx(() -> new ArrayList<>(app.getSelectedPictures())));
        // The shortcut click adds the GIF to the selection but leaves the first clicked picture as
        // the current one.
        assertEquals(pictures.get(0), onFx(() -> app.getCurrentPicture()));
        fire(browser, "deletePictureButton");
        waitForPictures();
        for (Picture picture : pictures) {
            // Deleting sets the deleted flag in the database and takes the view off the browser.
            assertTrue(onFx(() -> app.findPicture(picture.getId()).isIsDeleted()));
            assertTrue(view(browser, picture) == null);
        }
        assertFalse(onFx(() -> app.findPicture(other.getId()).isIsDeleted()));
        openPage(Pages.PAGE_TRASH);
        waitForPictures();
        // In the trash the same two pictures are selected again, one plain click and one shortcut
        // click.
        click(view(browser, pictures.get(0)), 1);
        click(view(browser, pictures.get(1)), 1, true);
        fire(browser, "undeletePictureButton");
        waitForPictures();
        for (Picture picture : pictures) {
            assertFalse(onFx(() -> app.findPicture(picture.getId()).isIsDeleted()));
            // Restored pictures lose the deleted flag and leave the trash view.
            assertTrue(view(browser, picture) == null);
        }
    }

    @Test
    @Order(5)
    @SuppressWarnings("unchecked")
    void categoriesSidebarListsPicturesOfCategory() throws Exception {
        // The toggle switches the sidebar to the category tree; the wait below both finds it and
        // selects the category, since the tree may not be built yet when the button has fired.
        fire(app.getView(), "categoriesTreeButton");
        waitUntil(() -> {
            for (Node node : app.getView().lookupAll(".tree-view")) {
                TreeView<Object> tree = (TreeView<Object>) node;
                if (tree.getRoot() != null && tree.getRoot().getValue() instanceof Category) {
                    // Only the root's direct children are searched, since category is top level.
                    for (TreeItem<Object> item : tree.getRoot().getChildren()) {
                        if (item.getValue().equals(category)) {
                            tree.getSelectionModel().select(item);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        waitForPictures();
        assertShows(browser, onFx(() -> app.findPictureEntitiesByCategory(category)));
        // Four pictures: the first import put category on the shot, the PNG, the GIF and the
        // digitized JPEG, while the later PNG got only otherCategory, and the unique name keeps
        // out pictures of earlier runs.
        assertEquals(4, views(browser).size());
    }

    @Test
    @Order(6)
    void searchByOwnerAndShotDate() throws Exception {
        // The search pane and its date pickers are reached through private fields with reflection.
        Object navigationController = field(app, "navigationController");
        final PictureSearchPane search = ((SearchController) field(navigationController, "searchController")).getPictureSearchPane();
        final DatePicker from = (DatePicker) field(search.getShotDateFromField(), "datePicker");
        final DatePicker to = (DatePicker) field(search.getShotDateToField(), "datePicker");
        onFx(() -> {
            ((ToggleButton) app.getView().lookup("#searchButton")).setSelected(true);
            search.getOwnerParams().setSelected(true);
            search.getOwnerBox().setValue(app.getCurrentUser());
            search.getExecuteQueryButton().fire();
            return null;
        });
        waitForPictures();
        // An owner-only search returns as many pictures as the current user's list.
        assertEquals(onFx(() -> app.findMyPictureEntities()).size(), views(browser).size());
        onFx(() -> {
            // Adds a shot date range to the owner filter; both must hold for every result.
            search.getShotDateParams().setSelected(true);
            from.setValue(LocalDate.of(2020, 5, 1));
            to.setValue(LocalDate.of(2020, 6, 1));
            search.getExecuteQueryButton().fire();
            return null;
        });
        waitForPictures();
        final Picture shot = stored(shotJpg);
        assertTrue(views(browser).stream().anyMatch(view -> view.getPicture().equals(shot)));
        // 86400000 ms is one day, so every result was shot more than a day ago, which leaves out
        // the pictures dated with today, and every result belongs to the logged-in user.
        assertTrue(views(browser).stream().allMatch(view -> view.getPicture().getShotDate().getTime() < System.currentTimeMillis() - 86400000L
                && "alex".equals(view.getPicture().getCreationUser().getLogin())));
        // Owner filter off and no lower bound, so only the upper date bound applies; the shot must
        // still be found and no result may be from the last day.
        onFx(() -> {
            search.getOwnerParams().setSelected(false);
            from.setValue(null);
            to.setValue(LocalDate.of(2020, 6, 1));
            search.getExecuteQueryButton().fire();
            return null;
        });
        waitForPictures();
        assertTrue(views(browser).stream().anyMatch(view -> view.getPicture().equals(shot)));
        assertFalse(views(browser).stream().anyMatch(view -> view.getPicture().getShotDate().getTime() > System.currentTimeMillis() - 86400000L));
    }

    @Test
    @Order(7)
    void clipboardCollectsRemovesAndExports() throws Exception {
        openPage(Pages.PAGE_PICTURES_BROWSER);
        waitForPictures();
        List<PictureView> shown = List.of(view(browser, stored(shotJpg)), view(browser, stored(new File(tempDir.toFile(), "plain.png"))));
        // A double click adds a picture to the clipboard; plain.png is double-clicked twice, yet
        // the clipboard holds two, so an entry already there is not added again.
        click(shown.get(0), 2);
        click(shown.get(1), 2);
        click(shown.get(1), 2);
        Pane clipboard = app.getScreens().getClipboardPane();
        final Button clear = lookup(clipboard, "clearClipboardButton");
        final Button remove = lookup(clipboard, "removeFromClipboardButton");
        final Button export = lookup(clipboard, "exportClipboardButton");
        assertEquals(2, views(clipboard).size());
        // Remove stays disabled until a clipboard entry is selected, while clear and export need
        // only a non-empty clipboard.
        assertTrue(onFx(() -> !clear.isDisabled() && !export.isDisabled() && remove.isDisabled()));
        // Selecting the first entry, the shot, and removing it leaves only plain.png.
        click(views(clipboard).get(0), 1);
        assertFalse(onFx(() -> remove.isDisabled()));
        fire(clipboard, "removeFromClipboardButton");
        assertEquals(List.of(shown.get(1).getPicture()), onFx(() -> new ArrayList<>(app.getClipboard())));
        assertEquals(1, views(clipboard).size());

        Path target = Files.createDirectory(tempDir.resolve("export"));
        // The greedy pattern drops everything up to the last dot and keeps it, so "abc.png"
        // becomes ".png"; a name without a dot stays unchanged.
        String extension = shown.get(1).getPicture().getPictureFileName().replaceAll(".*\\.", ".");
        Pane exportPane = (Pane) app.getExportNode();
        // Three exports into the same folder: the first writes trip_1, the second with
        // extend-existing writes trip_1_2 beside it, and the third with overwrite replaces a file
        // already there, so the folder holds two files.
        for (String radio : new String[]{"extendExistingRadioButton", "extendExistingRadioButton", "allowOverwriteRadioButton"}) {
            fire(clipboard, "exportClipboardButton");
            assertTrue(onFx(() -> app.getModalDimmer().isVisible() && app.getModalDimmer().getChildren().contains(exportPane)));
            type(exportPane, "exportPathField", target.toString());
            type(exportPane, "exportPostfixField", "trip");
            fire(exportPane, radio);
            fire(exportPane, "exportButton");
            waitUntil(() -> !app.getModalDimmer().isVisible());
        }
        assertTrue(Files.exists(target.resolve("trip_1" + extension)));
        assertTrue(Files.exists(target.resolve("trip_1_2" + extension)));
        assertEquals(2, target.toFile().list().length);

        // Opening the export dialog and closing it must hide the dimmer without exporting
        // anything.
        fire(clipboard, "exportClipboardButton");
        fire(exportPane, "closeButton");
        waitUntil(() -> !app.getModalDimmer().isVisible());
        fire(clipboard, "clearClipboardButton");
        assertTrue(views(clipboard).isEmpty());
        // Once cleared, all three clipboard buttons are disabled.
        assertTrue(onFx(() -> clear.isDisabled() && export.isDisabled() && remove.isDisabled()));
    }
}
