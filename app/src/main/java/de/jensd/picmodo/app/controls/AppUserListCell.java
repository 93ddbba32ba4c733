/*
 * List cell that labels each AppUser with its full name; the search pane uses it as the owner
 * box's button cell.
 */
package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.entities.AppUser;

import javafx.scene.control.ListCell;

/**
 * Shows a user by the full name.
 */
public class AppUserListCell extends ListCell<AppUser> {

    @Override
    protected void updateItem(AppUser user, boolean empty) {
        super.updateItem(user, empty);
        // Reused cells must clear their text, or an empty row would keep the previous user's name.
        if (empty || user == null) {
            setText(null);
        } else {
            setText(user.getFullname());
        }
    }
}
