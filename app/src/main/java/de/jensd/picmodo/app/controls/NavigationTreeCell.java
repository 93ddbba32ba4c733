package de.jensd.picmodo.app.controls;

import javafx.scene.control.TreeCell;

/**
 * Shows a page by its name, with the graphic of its tree item.
 */
public class NavigationTreeCell extends TreeCell<Page> {

    @Override
    protected void updateItem(Page page, boolean empty) {
        super.updateItem(page, empty);
        if (empty || page == null) {
            setText(null);
            setGraphic(null);
        } else {
            setText(page.getName());
            setGraphic(getTreeItem() == null ? null : getTreeItem().getGraphic());
        }
    }
}
