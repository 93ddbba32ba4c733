/*
 * Integration test that starts the JavaFX toolkit and points the connection preferences at a local
 * database. For the whole class it redirects the picture storage home setting into a JUnit
 * temporary directory and puts the old value back at the end. All tests share one
 * PictureStorageController and the admin user authenticated in setUp. The database keeps the rows
 * the tests create, so names and logins carry System.nanoTime to stay unique between runs. Checks
 * use contains rather than exact counts wherever other rows may exist.
 */
package de.jensd.picmodo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jensd.picmodo.builder.AppUserBuilder;
import de.jensd.picmodo.builder.CategoryBuilder;
import de.jensd.picmodo.builder.PictureFlagBuilder;
import de.jensd.picmodo.builder.PictureLicenseBuilder;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.entities.Setting;
import de.jensd.picmodo.exceptions.LoginNameMissingException;
import de.jensd.picmodo.exceptions.PasswordMissingException;
import de.jensd.picmodo.exceptions.UserNotFoundException;
import de.jensd.picmodo.utils.DemoContentFactory;
import de.jensd.picmodo.utils.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storage library against the MariaDB database pictureDB, as the app calls it.
 */
public class PictureStorageControllerTest {

    /**
     * Being static, this makes JUnit create one directory for the whole class before setUp runs
     * and remove it after tearDown.
     */
    @TempDir
    static Path tempDir;
    static PictureStorageController storage;
    static Setting storageHome;
    /**
     * The setting's value before setUp changed it, written back in tearDown.
     */
    static String storageHomeBefore;
    /**
     * Authenticated once in setUp and used as owner or creation user by several tests.
     */
    static AppUser admin;

    /**
     * Points the connection settings at the local database with the account pictureDB.sql makes.
     */
    public static void useLocalDatabase() {
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName(), "127.0.0.1");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), "pictureDB");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_USER.keyName(), "picmodo");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName(), "picmodo");
    }

    @BeforeAll
    static void setUp() throws Exception {
        // Platform.startup returns at once and runs the runnable on the FX thread when the toolkit
        // is up; the latch makes setUp wait for that.
        final CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
        // Called before the controller is created, so any connection it opens while being created
        // uses the local values.
        useLocalDatabase();
        storage = new PictureStorageController();
        storageHome = storage.findSettingEntityByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName());
        // The setting must already exist: findSettingEntityByName returns null when there is none,
        // and this line would then throw.
        storageHomeBefore = storageHome.getValue();
        storageHome.setValue(tempDir.resolve("storage").toString());
        // From here on, every stored picture is copied below tempDir/storage, which the storing
        // test checks.
        storage.edit(storageHome);
        // authenticate receives the password in encrypted form, so each check below encrypts it
        // first, except the empty-input cases.
        admin = storage.authenticate("alex", StorageUtils.encryptPassword("CHANGE_ME"));
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Read again rather than reusing the object from setUp, so the edit starts from the row as
        // it is at the end.
        storageHome = storage.findSettingEntityByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName());
        storageHome.setValue(storageHomeBefore);
        storage.edit(storageHome);
    }

    /**
     * Writes a black 40 by 30 RGB image of the given format into tempDir; a repeated name
     * overwrites the earlier file.
     */
    static File createImageFile(String name, String format) throws Exception {
        File file = tempDir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    static Picture storeNewPicture(AppUser owner, Category category) throws Exception {
        // nanoTime keeps each file name new, so pictures stored in one run never share a source
        // file.
        Picture picture = DemoContentFactory.createPicture(createImageFile("p" + System.nanoTime() + ".jpg", "jpg").getAbsolutePath());
        picture.setCreationUser(owner);
        if (category != null) {
            picture.addCategory(category);
        }
        return storage.storePicture(picture);
    }

    @Test
    void authenticateChecksLoginAndPassword() {
        assertEquals("Alex Sample", admin.getFullname());
        assertTrue(admin.isAdmin());
        assertThrows(UserNotFoundException.class, () -> storage.authenticate("alex", StorageUtils.encryptPassword("wrong")));
        assertThrows(UserNotFoundException.class, () -> storage.authenticate("nobody", StorageUtils.encryptPassword("CHANGE_ME")));
        // An empty login fails with its own exception even when a password is given; the next line
        // checks an empty password the same way.
        assertThrows(LoginNameMissingException.class, () -> storage.authenticate("", "x"));
        assertThrows(PasswordMissingException.class, () -> storage.authenticate("alex", ""));
    }

    @Test
    void storePictureCopiesIntoDatedFolderUnderUniqueName() throws Exception {
        Picture picture = storeNewPicture(admin, null);
        assertNotNull(picture.getId());
        Path stored = storage.getAbsolutePicturePath(picture);
        assertTrue(Files.exists(stored));
        assertTrue(stored.startsWith(tempDir.resolve("storage")));
        // The folder must be a slash followed by four, two and two digits, like /yyyy/MM/dd; on
        // failure the message shows the actual path.
        assertTrue(picture.getPicturePath().matches("/\\d{4}/\\d{2}/\\d{2}"), picture.getPicturePath());
        assertFalse(picture.getPictureFileName().equals("picture.jpg"));
        Picture other = storeNewPicture(admin, null);
        assertFalse(other.getPictureFileName().equals(picture.getPictureFileName()));
        // This passes even if find returns another instance, because BaseEntity.equals compares
        // ids.
        assertEquals(picture, storage.findPicture(picture.getId()));

        // an original that can't be copied gives no picture record
        int pictures = storage.getPictureCount();
        // Points at a file that was never written, so copying the original fails.
        Picture missing = DemoContentFactory.createPicture(tempDir.resolve("missing.jpg").toString());
        missing.setCreationUser(admin);
        assertThrows(UncheckedIOException.class, () -> storage.storePicture(missing));
        // The count is unchanged, so a failed copy leaves no row behind.
        assertEquals(pictures, storage.getPictureCount());
    }

    @Test
    void exportNamesFilesByPostfixAndKeepsExistingOnes() throws Exception {
        Picture picture = storeNewPicture(admin, null);
        Path target = Files.createDirectory(tempDir.resolve("export"));
        // The same postfix is used three times: the first export takes holiday_1.jpg, and later
        // ones get _2 and _3 appended rather than replacing it.
        storage.export(picture, target, "holiday_1", false);
        storage.export(picture, target, "holiday_1", false);
        storage.export(picture, target, "holiday_1", false);
        assertTrue(Files.exists(target.resolve("holiday_1.jpg")));
        assertTrue(Files.exists(target.resolve("holiday_1_2.jpg")));
        assertTrue(Files.exists(target.resolve("holiday_1_3.jpg")));
        // Overwrites the first export with one byte, so the size check below proves that overwrite
        // mode replaced it.
        Files.write(target.resolve("holiday_1.jpg"), new byte[]{1});
        storage.export(picture, target, "holiday_1", true);
        assertEquals(Files.size(storage.getAbsolutePicturePath(picture)), Files.size(target.resolve("holiday_1.jpg")));
        assertFalse(Files.exists(target.resolve("holiday_1_4.jpg")));
        // a copy that fails reaches the caller
        assertThrows(UncheckedIOException.class, () -> storage.export(picture, tempDir.resolve("no-dir"), "holiday", false));
        assertThrows(UncheckedIOException.class, () -> storage.export(picture, tempDir.resolve("no-dir"), "holiday", true));
    }

    @Test
    void pictureQueriesOfThePages() throws Exception {
        // A fresh owner with a unique login, so the owner query sees only this test's two
        // pictures; rights 1 is ROLE_USER.
        AppUser owner = AppUserBuilder.create().fullname("Query Owner").login("owner" + System.nanoTime()).password("x").rights(1).build();
        storage.create(owner);
        Category category = CategoryBuilder.create().name("Query" + System.nanoTime()).topLevel(true).build();
        storage.create(category);
        Picture kept = storeNewPicture(owner, category);
        Picture trashed = storeNewPicture(owner, null);
        // Moving a picture to the trash is an edit of isDeleted; the reassignment keeps the
        // instance that edit returns.
        trashed.setIsDeleted(true);
        trashed = storage.edit(trashed);

        assertTrue(storage.findPictureEntitiesButDeleted().contains(kept));
        assertFalse(storage.findPictureEntitiesButDeleted().contains(trashed));
        assertTrue(storage.findDeletedPictureEntities().contains(trashed));
        assertFalse(storage.findDeletedPictureEntities().contains(kept));
        assertTrue(storage.findTodayAddedPictureEntities().contains(kept));
        // The owner has two pictures, yet only kept is listed, so this query leaves trashed
        // pictures out.
        assertEquals(List.of(kept), storage.findAppUserPictureEntities(owner));
        assertEquals(List.of(kept), storage.findPictureEntitiesByCategory(category));
        // The categories are read straight from the found picture, which the eager mapping in
        // Picture loads along with it.
        assertEquals(category, storage.findPictureEntitiesByCategory(category).get(0).getCategories().get(0));

        SearchCriteria criteria = new SearchCriteria("Picture");
        criteria.addCondition("description", "is the desc*");
        criteria.addCondition("creationUser", owner);
        List<Picture> found = storage.findPictureEntities(criteria);
        // Two matches mean both the kept and the trashed picture of the owner meet these
        // conditions, so this search does not drop deleted pictures.
        assertEquals(2, found.size());
        // A second description condition that no picture matches makes the result empty.
        criteria.addCondition("description", "it's not there");
        assertTrue(storage.findPictureEntities(criteria).isEmpty());
    }

    @Test
    void topLevelCategoriesLeaveChildrenOut() {
        Category top = CategoryBuilder.create().name("Top" + System.nanoTime()).topLevel(true).build();
        storage.create(top);
        // Built with a parent and topLevel false; the list below must hold the top category but
        // not this child.
        Category child = CategoryBuilder.create().name("Child" + System.nanoTime()).parent(top).topLevel(false).build();
        storage.create(child);
        List<Category> topLevel = storage.findCategoryTopLevelEntities();
        assertTrue(topLevel.contains(top));
        assertFalse(topLevel.contains(child));
        // Finding the child by id brings back its parent, equal to top.
        assertEquals(top, storage.findCategory(child.getId()).getParent());
    }

    @Test
    void settingIsFoundByName() {
        assertEquals(tempDir.resolve("storage").toString(),
                storage.findSettingEntityByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName()).getValue());
        assertNull(storage.findSettingEntityByName("no.such.setting"));
        // Exactly one row carries this name, so findSettingEntityByName has only one candidate to
        // return.
        assertEquals(1, storage.findSettingEntitiesByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName()).size());
    }

    @Test
    void licenseAndFlagAreCreatedEditedAndDestroyed() throws Exception {
        PictureLicense license = PictureLicenseBuilder.create().name("CC").licenseType("BY").licenseHolderName("Alex")
                .description("free").creationUser(admin).creationDate(new Date()).build();
        storage.create(license);
        // Counted after the create, so destroying this license must lower the count by exactly
        // one.
        int licenses = storage.getPictureLicenseCount();
        license.setLicenseType("BY-SA");
        storage.edit(license);
        assertEquals("BY-SA", storage.findPictureLicense(license.getId()).getLicenseType());
        storage.destroyPictureLicense(license.getId());
        // After destroy, find gives null rather than throwing.
        assertNull(storage.findPictureLicense(license.getId()));
        assertEquals(licenses - 1, storage.getPictureLicenseCount());

        PictureFlag flag = PictureFlagBuilder.create().name("NEU").build();
        storage.create(flag);
        assertTrue(storage.findPictureFlagEntities().contains(flag));
        flag.setName("Top");
        storage.edit(flag);
        // Reads from storage rather than the local object, so the new name must have been stored.
        assertEquals("Top", storage.findPictureFlag(flag.getId()).getName());
        storage.destroyPictureFlag(flag.getId());
        assertFalse(storage.findPictureFlagEntities().contains(flag));
    }
}
