/*
 * Keeps a picture catalogue in a database and a picture storage folder on disk. The constructor
 * reads the persistence settings and builds one JPA controller per entity type; most public
 * methods then hand calls straight to the matching controller. The file-handling methods need the
 * storage-home setting to be in the database: each lookup reads it again through the setting
 * controller. A stored picture is copied into a dated subfolder of that home under a random name
 * before its database row is created, and export copies it back out under a name the caller
 * chooses.
 */
package de.jensd.picmodo;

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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

public class PictureStorageController {

    private final static Logger LOGGER = Logger.getLogger(PictureStorageController.class.getName());
    /**
     * Per-instance calendar that is reset to the current time on each call to
     * getStorageRelativePicturePath; its only caller is the synchronized storePicture.
     */
    private final Calendar CALENDAR = new GregorianCalendar();
    private AppUserJpaController userJpaController;
    private CategoryJpaController categoryJpaController;
    private PictureJpaController pictureJpaController;
    private PictureFlagJpaController pictureFlagJpaController;
    private SettingJpaController settingJpaController;
    /**
     * One criteria object reused by every search helper below; each helper clears it first, so
     * conditions from an earlier query do not carry over into the next one.
     */
    private SearchCriteria pictureSearchCriteria;
    private PictureLicenseJpaController pictureLicenseJpaController;
    private StoragePreferences preferences;
    /**
     * Persistence unit name and property overrides; createJpaController needs both set before it
     * runs.
     */
    private String puName;
    private Map<String, String> puMap;

    public PictureStorageController() {
        initJpaController();
    }

    /**
     * Sets the persistence unit name and properties first, because createJpaController builds
     * every entity manager factory from them.
     */
    private void initJpaController() {
        preferences = StoragePreferences.get();
        puName = StoragePreferences.PERSISTENCE_UNIT_NAME;
        puMap = preferences.getPersistenceUnitProperties();
        createJpaController();
    }

    /**
     * Looks the storage home up in the settings table on each call, so a changed setting takes
     * effect at once; a missing setting row makes the chained getValue call fail with a
     * NullPointerException.
     */
    private String getPictureStorageHome() {
        return settingJpaController.findSettingEntityByName(StoragePreferences.Key.PICTURE_STORAGE_HOME.keyName()).getValue();
    }

    public boolean isServerReachable() {
        return true;
    }

    /**
     * Builds a separate EntityManagerFactory for each controller from the same unit and
     * properties; calling it again replaces all controllers and the shared search criteria.
     */
    public void createJpaController() {
        pictureSearchCriteria = new SearchCriteria("Picture");
        LOGGER.log(Level.INFO, "createJpaController() creating JpaController using: PictureStoragePU");
        userJpaController = new AppUserJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() created: AppUserJpaController");
        categoryJpaController = new CategoryJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() created: CategoryJpaController");
        pictureJpaController = new PictureJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() creating PictureFlagJpaController");
        pictureFlagJpaController = new PictureFlagJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() created: ConfigurationJpaController");
        settingJpaController = new SettingJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() created: SettingJpaController");
        pictureLicenseJpaController = new PictureLicenseJpaController(Persistence.createEntityManagerFactory(puName, puMap));
        LOGGER.log(Level.INFO, "createJpaController() created: PictureLicenseJpaController");
    }

    /**
     * Returns an entity manager taken from the picture controller's factory.
     */
    public EntityManager createEntityManager() {
        return pictureJpaController.getEntityManager();
    }

    public void create(PictureLicense pictureLicense) {
        pictureLicenseJpaController.create(pictureLicense);
    }

    public void edit(PictureLicense pictureLicense) throws NonexistentEntityException, Exception {
        pictureLicenseJpaController.edit(pictureLicense);
    }

    public void destroyPictureLicense(Long id) throws NonexistentEntityException {
        pictureLicenseJpaController.destroy(id);
    }

    public List<PictureLicense> findPictureLicenseEntities() {
        return pictureLicenseJpaController.findPictureLicenseEntities();
    }

    public List<PictureLicense> findPictureLicenseEntities(int maxResults, int firstResult) {
        return pictureLicenseJpaController.findPictureLicenseEntities(maxResults, firstResult);
    }

    public PictureLicense findPictureLicense(Long id) {
        return pictureLicenseJpaController.findPictureLicense(id);
    }

    public int getPictureLicenseCount() {
        return pictureLicenseJpaController.getPictureLicenseCount();
    }

    public void create(Setting setting) {
        settingJpaController.create(setting);
    }

    public void edit(Setting setting) throws NonexistentEntityException, Exception {
        settingJpaController.edit(setting);
    }

    public List<Setting> findSettingEntities() {
        return settingJpaController.findSettingEntities();
    }

    public Setting findSetting(Long id) {
        return settingJpaController.findSetting(id);
    }

    public int getSettingCount() {
        return settingJpaController.getSettingCount();
    }

    public List<Setting> findSettingEntitiesByName(String name) {
        return settingJpaController.findSettingEntitiesByName(name);
    }

    public Setting findSettingEntityByName(String name) {
        return settingJpaController.findSettingEntityByName(name);
    }

    //----------
    // CATEGORY
    public List<Category> findCategoryEntities() {
        return categoryJpaController.findCategoryEntities();
    }

    public Category findCategory(Long id) {
        return categoryJpaController.findCategory(id);
    }

    public void create(Category newCategory) {
        categoryJpaController.create(newCategory);
    }

    public void edit(Category category) throws NonexistentEntityException, Exception {
        categoryJpaController.edit(category);
    }

    public void delete(Category category) throws NonexistentEntityException {
        categoryJpaController.destroy(category.getId());
    }

    public int getCategoryCount() {
        return categoryJpaController.getCategoryCount();
    }

    //----------
    // PICTURE
    public Picture findPicture(Long id) {
        return pictureJpaController.findPicture(id);
    }

    public List<Picture> findPictureEntities() {
        return pictureJpaController.findPictureEntities();
    }

    public List<Picture> findPictureEntities(SearchCriteria searchCriteria) {
        return pictureJpaController.findPictureEntities(searchCriteria);
    }

    public List<Picture> findPictureEntitiesByCategory(Category category) {
        return pictureJpaController.findPictureByCategory(category);
    }

    /**
     * Asks only for pictures whose isDeleted flag is false; the criteria turn the Boolean into "=
     * 0".
     */
    public List<Picture> findPictureEntitiesButDeleted() {
        pictureSearchCriteria.clear();
        pictureSearchCriteria.addCondition("isDeleted", Boolean.FALSE);
        return pictureJpaController.findPictureEntities(pictureSearchCriteria);
    }

    public List<Picture> findDeletedPictureEntities() {
        pictureSearchCriteria.clear();
        pictureSearchCriteria.addCondition("isDeleted", Boolean.TRUE);
        List<Picture> result = pictureJpaController.findPictureEntities(pictureSearchCriteria);
        LOGGER.log(Level.INFO, "findDeletedPictureEntities(): {0} pictures found.", result.size());
        return result;
    }

    /**
     * Passes the caller's JPQL text through to the picture controller unchanged.
     */
    public List<Picture> findPictureEntities(String jpql) {
        return pictureJpaController.findPictureEntities(jpql);
    }

    /**
     * SearchCriteria writes the Date as yyyy-MM-dd, so the match is on today's calendar day only,
     * and deleted pictures are left out.
     */
    public List<Picture> findTodayAddedPictureEntities() {
        pictureSearchCriteria.clear();
        pictureSearchCriteria.addCondition("creationDate", new Date());
        pictureSearchCriteria.addCondition("isDeleted", Boolean.FALSE);
        List<Picture> result = pictureJpaController.findPictureEntities(pictureSearchCriteria);
        LOGGER.log(Level.INFO, "findTodayAddedPictureEntities(): {0} pictures found.", result.size());
        return result;
    }

    /**
     * The AppUser condition compares creationUser.id with the user's id, so a detached user object
     * with the right id is enough.
     */
    public List<Picture> findAppUserPictureEntities(AppUser user) {
        pictureSearchCriteria.clear();
        pictureSearchCriteria.addCondition("creationUser", user);
        pictureSearchCriteria.addCondition("isDeleted", Boolean.FALSE);
        List<Picture> result = pictureJpaController.findPictureEntities(pictureSearchCriteria);
        LOGGER.log(Level.INFO, "findAppUserPictureEntities(): {0} pictures found.", result.size());
        return result;
    }

    public void create(Picture newPicture) {
        pictureJpaController.create(newPicture);
    }

    public Picture edit(Picture picture) throws NonexistentEntityException, Exception {
        return pictureJpaController.edit(picture);
    }

    public void delete(Picture picture) throws NonexistentEntityException {
        pictureJpaController.destroy(picture.getId());
    }

    public int getPictureCount() {
        return pictureJpaController.getPictureCount();
    }

    //----------
    // PICTURE FLAG
    public void create(PictureFlag pictureFlag) {
        pictureFlagJpaController.create(pictureFlag);
    }

    public void edit(PictureFlag pictureFlag) throws NonexistentEntityException, Exception {
        pictureFlagJpaController.edit(pictureFlag);
    }

    public void destroyPictureFlag(Long id) throws NonexistentEntityException {
        pictureFlagJpaController.destroy(id);
    }

    public List<PictureFlag> findPictureFlagEntities() {
        return pictureFlagJpaController.findPictureFlagEntities();
    }

    public List<PictureFlag> findPictureFlagEntities(int maxResults, int firstResult) {
        return pictureFlagJpaController.findPictureFlagEntities(maxResults, firstResult);
    }

    public PictureFlag findPictureFlag(Long id) {
        return pictureFlagJpaController.findPictureFlag(id);
    }

    public int getPictureFlagCount() {
        return pictureFlagJpaController.getPictureFlagCount();
    }

    //----------
    // USER
    public List<AppUser> findAppUserEntities() {
        List<AppUser> result = userJpaController.findAppUserEntities();
        LOGGER.log(Level.INFO, "findAppUserEntities(): {0} pictures found.", result.size());
        return result;
    }

    public AppUser findAppUser(Long id) {
        return userJpaController.findAppUser(id);
    }

    public void create(AppUser newUser) {
        userJpaController.create(newUser);
    }

    public void edit(AppUser user) throws NonexistentEntityException, Exception {
        userJpaController.edit(user);
    }

    public void delete(AppUser user) throws NonexistentEntityException {
        LOGGER.log(Level.INFO, "delete({0})", user.getFullname() + "(id" + user.getId() + ")");
        userJpaController.destroy(user.getId());
    }

    public int getAppUserCount() {
        return userJpaController.getAppUserCount();
    }

    /**
     * Login checks happen in the user controller; a missing login, a missing password or an
     * unknown user each ends in its own checked exception.
     */
    public AppUser authenticate(String login, String password) throws UserNotFoundException, LoginNameMissingException, PasswordMissingException {
        return userJpaController.authenticate(login, password);
    }

    public List<Category> findCategoryTopLevelEntities() {
        return categoryJpaController.findCategoryTopLevelEntities();
    }

    //----------
    // File Handling
    public synchronized Picture storePicture(Picture originalPicture) {
        // isCanPictureBeStored either throws IllegalStateException or returns true, so this method
        // stops with an exception instead of returning a picture that was never stored.
        if (isCanPictureBeStored(originalPicture)) {
            Path originalPicturePath = Paths.get(originalPicture.getOriginalPicture());
            // Only the extension of the source file is kept; the stored name is a random UUID, so
            // two uploads of a file with the same name never collide in one folder.
            String uniqueName = toUniqueName(originalPicturePath.getFileName().toString());
            originalPicture.setPictureFileName(uniqueName);
            Path storagePicturePath = getStorageRelativePicturePath();
            // File name and relative folder must be set on the entity first, because
            // getAbsolutePicturePath builds the target path from those two fields.
            originalPicture.setPicturePath(storagePicturePath.toString());
            Path absoluteStoragePath = getAbsolutePicturePath(originalPicture);
            LOGGER.log(Level.INFO, "*** Attempt to copy original picture to storage: {0}", absoluteStoragePath.toString());
            try {
                // The dated folder has to exist before the copy, or Files.copy cannot create the
                // target file.
                createAbsoluteStorageDirectory(storagePicturePath.toString());
                Files.copy(originalPicturePath, absoluteStoragePath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "ERROR WHILE COPYING FILES", ex);
                throw new UncheckedIOException(ex);
            }
            LOGGER.log(Level.INFO, "**** Picture copied to: {0}", absoluteStoragePath);
            LOGGER.log(Level.INFO, "*** Attempt to picture to database...");
            // The database row is written only after the copy succeeds; a copy failure raises
            // UncheckedIOException and no row is created.
            pictureJpaController.create(originalPicture);
            LOGGER.log(Level.INFO, "* FINISHED.");
        }
        // Returns the same entity it was given, now carrying the storage file name and path.
        return originalPicture;
    }

    /**
     * Copies a stored picture to targetDirectory, using postfix as the base name and keeping the
     * stored file's extension; synchronized so that two exports cannot pick the same free name.
     */
    public synchronized void export(Picture picture, Path targetDirectory, String postfix, boolean allowOverwrite) {
        Path storagePath = getAbsolutePicturePath(picture);
        // Example: postfix "holiday" and stored name "abc.jpg" give "holiday.jpg".
        String pictureName = String.format("%s.%s", postfix, getExtension(picture.getPictureFileName()));
        Path exportPath = Paths.get(targetDirectory.toString(), pictureName);
        LOGGER.log(Level.INFO, "Attempt to export: {0} to {1}", new Object[]{storagePath.toString(), exportPath});
        // With overwrite allowed, an existing file of that name is replaced; without it, a free
        // numbered name is searched first.
        if (allowOverwrite) {
            try {
                Files.copy(storagePath, exportPath, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.log(Level.INFO, "Picture exported.");
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "ERROR WHILE COPYING FILES", ex);
                throw new UncheckedIOException(ex);
            }
        } else {
            // The first clash jumps straight to suffix 2: "holiday.jpg" taken leads to
            // "holiday_2.jpg", then "holiday_3.jpg", and so on.
            int extNum = 1;
            while (Files.exists(exportPath)) {
                LOGGER.log(Level.INFO, "Picture not exported: already existing {0}", exportPath.toString());
                pictureName = String.format("%s_%d.%s", postfix, ++extNum, getExtension(picture.getPictureFileName()));
                exportPath = Paths.get(targetDirectory.toString(), pictureName);
            }
            try {
                // The loop has already found a name that did not exist when checked, so replacing
                // only matters if a file appears after that check.
                Files.copy(storagePath, exportPath, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.log(Level.INFO, "Picture exported.");
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "ERROR WHILE COPYING FILES", ex);
                throw new UncheckedIOException(ex);
            }
        }
        LOGGER.log(Level.INFO, "All Pictures exported");
    }

    /**
     * Throws IllegalStateException when the storage home setting or the picture's original path is
     * null or empty; otherwise returns true.
     */
    public boolean isCanPictureBeStored(Picture picture) {
        if (getPictureStorageHome() == null) {
            throw new IllegalStateException("Storage home is missing.");
        }
        if (getPictureStorageHome().isEmpty()) {
            throw new IllegalStateException("Storage home is missing.");
        }
        if (picture.getOriginalPicture() == null) {
            throw new IllegalStateException("Original picture path is missing.");
        }
        if (picture.getOriginalPicture().isEmpty()) {
            throw new IllegalStateException("Original picture path is missing.");
        }
        return true;
    }

    /**
     * Example: "Photo.JPG" becomes a random UUID followed by ".jpg".
     */
    private String toUniqueName(String pictureFileName) {
        UUID uuid = UUID.randomUUID();
        String name = String.format("%s.%s", uuid.toString(), getExtension(pictureFileName));
        return name;
    }

    /**
     * Joins the storage home with the bare file name, without the dated subfolder that
     * storePicture adds.
     */
    public Path createStoragePath(String pictureFileName) {
        Path storagePath = Paths.get(getPictureStorageHome());
        Path storageFile = Paths.get(storagePath.toString(), pictureFileName);
        return storageFile;
    }

    /**
     * Takes the text after the last dot and lower-cases it; with no dot, lastIndexOf gives -1, so
     * the whole name is returned, as in "README" becoming "readme".
     */
    public static String getExtension(String pictureFileName) {
        int dotIndex = pictureFileName.lastIndexOf('.');
        return pictureFileName.substring(dotIndex + 1).toLowerCase();
    }

    /**
     * Builds a year/month/day folder from the current time, with month and day padded to two
     * digits.
     */
    private Path getStorageRelativePicturePath() {
        CALENDAR.setTime(new Date());
        int year = CALENDAR.get(Calendar.YEAR);
        // Calendar months count from 0, so the month index 2 turns into "03" in the path.
        int month = CALENDAR.get(Calendar.MONTH) + 1;
        int day = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String pathString = String.format("/%d/%02d/%02d/", year, month, day);
        Path path = Paths.get(pathString);
        return path;
    }

    /**
     * Joins storage home, the entity's relative folder and its file name; all three must be set,
     * which storePicture does before calling this.
     */
    public Path getAbsolutePicturePath(Picture picture) {
        return Paths.get(getPictureStorageHome(), picture.getPicturePath(), picture.getPictureFileName());
    }

    private Path createAbsoluteStorageDirectory(String storagePicturePath) {
        Path absolutePath = Paths.get(getPictureStorageHome(), storagePicturePath);
        // The directories are created only when the path is missing; an IOException while creating
        // them is logged instead of being thrown.
        if (!Files.exists(absolutePath, LinkOption.NOFOLLOW_LINKS)) {
            try {
                Files.createDirectories(absolutePath);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return absolutePath;
    }
}
