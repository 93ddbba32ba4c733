package de.jensd.picmodo.app.tools;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small helpers for the JavaFX view.
 */
public class FXTools {

    /**
     * Returns the external form of a style sheet on the class path, e.g. "/styles/Theme_DARK.css".
     * A missing sheet is logged and its path is returned unchanged.
     */
    public static String loadSkin(String cssPath) {
        URL url = FXTools.class.getResource(cssPath);
        if (url == null) {
            Logger.getLogger(FXTools.class.getName()).log(Level.WARNING, "style sheet not found: {0}", cssPath);
            return cssPath;
        }
        return url.toExternalForm();
    }
}
