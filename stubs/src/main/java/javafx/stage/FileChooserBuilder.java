/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real FileChooser.
 */
package javafx.stage;

import java.io.File;

public class FileChooserBuilder {

    private final FileChooser fileChooser = new FileChooser();

    public static FileChooserBuilder create() {
        return new FileChooserBuilder();
    }

    public FileChooserBuilder title(String title) {
        fileChooser.setTitle(title);
        return this;
    }

    public FileChooserBuilder extensionFilters(FileChooser.ExtensionFilter... extensionFilters) {
        fileChooser.getExtensionFilters().setAll(extensionFilters);
        return this;
    }

    public FileChooserBuilder initialDirectory(File initialDirectory) {
        fileChooser.setInitialDirectory(initialDirectory);
        return this;
    }

    public FileChooser build() {
        return fileChooser;
    }
}
