/*
 * Keeps the program's database connection settings and thumbnail width in a Java Preferences node,
 * reached through one shared instance that get() creates on first use. Settings are stored under
 * the dotted names carried by the Key constants. The getters read host, database name, user and
 * password with empty-string defaults and build MySQL JDBC URLs on port 3306.
 * getPersistenceUnitProperties gathers the connection entries into a map for a persistence unit.
 * store() flushes pending preference changes to the backing store.
 */
package de.jensd.picmodo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 *
 * @see java.util.prefs.Preferences
 */
public class StoragePreferences {

    /**
     * Created lazily by getPreferences(); other code should call that method rather than read this
     * field, which stays null until then.
     */
    private Preferences preferences;
    public static final String PERSISTENCE_UNIT_NAME = "PictureStoragePU";
    /**
     * Reused on every call to getPersistenceUnitProperties(), which clears and refills it, so a
     * map a caller got earlier changes with each later call.
     */
    private final Map<String, String> persistenceUnitProperties = new HashMap<>();
    /**
     * Shared instance, set on the first get() call and returned by every later one.
     */
    private static StoragePreferences me;

    /**
     * Each constant carries the string used as its preference key, and toString returns that
     * string too, so a Key prints as its stored name.
     */
    public static enum Key {

        PICTURE_STORAGE_HOME("picture.storage.home"),
        PICTURE_THUMBNAIL_WIDTH("picture.thumbnail.width"),
        JAVAX_PERSISTENCE_JDBC_DBNAME("javax.persistence.jdbc.dbname"),
        JAVAX_PERSISTENCE_JDBC_DBHOST("javax.persistence.jdbc.dbhost"),
        JAVAX_PERSISTENCE_JDBC_URL("javax.persistence.jdbc.url"),
        JAVAX_PERSISTENCE_JDBC_PASSWORD("javax.persistence.jdbc.password"),
        JAVAX_PERSISTENCE_JDBC_DRIVER("javax.persistence.jdbc.driver"),
        JAVAX_PERSISTENCE_JDBC_USER("javax.persistence.jdbc.user"),
        ECLIPSELINK_DLL_GENERATION("eclipselink.ddl-generation");

        private String keyName;

        private Key(String keyName) {
            this.keyName = keyName;
        }

        public String keyName() {
            return keyName;
        }

        @Override
        public String toString() {
            return keyName;
        }
    }

    private StoragePreferences() {
        /**
         * intentionally left empty
         */
    }

    public static StoragePreferences get() {
        if (me == null) {
            me = new StoragePreferences();
        }
        return me;
    }

    /**
     * userNodeForPackage picks the user-level node whose path comes from this class's package,
     * /de/jensd/picmodo.
     */
    public Preferences getPreferences() {
        if (preferences == null) {
            preferences = Preferences.userNodeForPackage(getClass());
        }
        return preferences;
    }

    /**
     * Overwrites any stored values with the defaults, including blanking user and password; the
     * thumbnail width is stored as the int 300.
     */
    private void initPreferences() {
        if (getPreferences() != null) {
            // set default values
            getPreferences().putInt(Key.PICTURE_THUMBNAIL_WIDTH.keyName, 300);
            getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_DRIVER.keyName, "com.mysql.jdbc.Driver");
            getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName, "pictureDB");
            getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName, "127.0.0.1");
            getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_USER.keyName, "");
            getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName, "");
            getPreferences().put(Key.ECLIPSELINK_DLL_GENERATION.keyName, "none");
        }
    }

    public String getDBUrl() {
        String host = getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName, "");
        String dbName = getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName, "");
        String dbUrl = String.format("jdbc:mysql://%s:3306/%s", host, dbName);
        return dbUrl;
    }

    public String getUsername() {
        return getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_USER.keyName, "");
    }

    public String getPassword() {
        return getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName, "");
    }

    /**
     * Builds a server URL without a database name, passing the credentials as query parameters.
     */
    public String getCreateDBUrl() {
        String host = getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName, "");
        String username = getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_USER.keyName, "");
        String password = getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName, "");
        // Form-encoding keeps an '&' or '=' in the user or password from splitting the query, so
        // password "a&b" becomes "a%26b" and a space becomes '+'.
        String dbUrl = String.format("jdbc:mysql://%s:3306/?user=%s&password=%s", host,
                URLEncoder.encode(username, StandardCharsets.UTF_8), URLEncoder.encode(password, StandardCharsets.UTF_8));
        return dbUrl;
    }

    public Map<String, String> getPersistenceUnitProperties() {
        // Clearing first drops entries from any earlier call, so the map holds exactly these five
        // keys.
        persistenceUnitProperties.clear();
        persistenceUnitProperties.put(Key.JAVAX_PERSISTENCE_JDBC_DRIVER.keyName,
                getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DRIVER.keyName, "com.mysql.jdbc.Driver"));
        String dbUrl = "jdbc:mysql://"
                + getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName, "")
                + ":3306/"
                + getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName, "");
        // Writing the URL back into the preferences keeps the stored URL matching the current host
        // and name, so the read below always returns dbUrl.
        getPreferences().put(Key.JAVAX_PERSISTENCE_JDBC_URL.keyName, dbUrl);
        persistenceUnitProperties.put(Key.JAVAX_PERSISTENCE_JDBC_URL.keyName,
                getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_URL.keyName, dbUrl));
        persistenceUnitProperties.put(Key.JAVAX_PERSISTENCE_JDBC_USER.keyName,
                getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_USER.keyName, ""));
        persistenceUnitProperties.put(Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName,
                getPreferences().get(Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName, ""));
        persistenceUnitProperties.put(Key.ECLIPSELINK_DLL_GENERATION.keyName,
                getPreferences().get(Key.ECLIPSELINK_DLL_GENERATION.keyName, ""));

        return persistenceUnitProperties;
    }

    /**
     * sync writes pending changes to the backing store; a failure is only logged at SEVERE level,
     * so callers cannot tell whether the values were saved.
     */
    public void store() {
        try {
            getPreferences().sync();
        } catch (BackingStoreException ex) {
            Logger.getLogger(StoragePreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists the node path, then each Key with its stored value or an empty string, then the
     * persistence unit properties, each name left-aligned to 40 columns. Building this text calls
     * getPersistenceUnitProperties, which also writes the URL preference.
     */
    @Override
    public String toString() {
        String formatStr = "%-40s = %s\n";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(formatStr, "absolutePath", getPreferences().absolutePath()));
        for (Key key : Key.values()) {
            sb.append(String.format(formatStr, key.keyName, getPreferences().get(key.keyName, "")));
        }
        sb.append("\n\nPersistenceUnitProperties\n");
        Map<String, String> perMap = getPersistenceUnitProperties();
        Set<String> mapKeys = perMap.keySet();
        for (String key : mapKeys) {
            sb.append(String.format(formatStr, key, perMap.get(key)));
        }
        return sb.toString();
    }
}
