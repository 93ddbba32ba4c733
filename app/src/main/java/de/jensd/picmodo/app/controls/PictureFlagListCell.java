/*
 * List cell that labels each PictureFlag with its name.
 */
package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.entities.PictureFlag;

import javafx.scene.control.ListCell;

/**
 * Shows a picture flag by its name.
 */
public class PictureFlagListCell extends ListCell<PictureFlag> {

    @Override
    protected void updateItem(PictureFlag flag, boolean empty) {
        super.updateItem(flag, empty);
        // Empty or null items clear the text, so a reused cell shows no stale flag name.
        if (empty || flag == null) {
            setText(null);
        } else {
            setText(flag.getName());
        }
    }
}
