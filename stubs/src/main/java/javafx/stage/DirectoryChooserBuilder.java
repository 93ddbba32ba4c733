/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real DirectoryChooser.
 */
package javafx.stage;

import java.io.File;

public class DirectoryChooserBuilder {

    private final DirectoryChooser directoryChooser = new DirectoryChooser();

    public static DirectoryChooserBuilder create() {
        return new DirectoryChooserBuilder();
    }

    public DirectoryChooserBuilder title(String title) {
        directoryChooser.setTitle(title);
        return this;
    }

    public DirectoryChooserBuilder initialDirectory(File initialDirectory) {
        directoryChooser.setInitialDirectory(initialDirectory);
        return this;
    }

    public DirectoryChooser build() {
        return directoryChooser;
    }
}
