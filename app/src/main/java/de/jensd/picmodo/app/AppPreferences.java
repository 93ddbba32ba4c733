/*
 * Wraps the user preference node for this class's package and writes pending changes to the
 * backing store on request.
 */
package de.jensd.picmodo.app;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AppPreferences {

    private Preferences prefs = Preferences.userNodeForPackage(getClass());

    public AppPreferences() {
    }

    public void storePreferences() {
        try {
            // sync failures are logged at SEVERE and not rethrown.
            prefs.sync();
        } catch (BackingStoreException ex) {
            Logger.getLogger(AppPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
