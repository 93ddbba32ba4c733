package de.jensd.picmodo.app.controls;

import javafx.scene.Node;

/**
 * A heading in the navigation tree. It groups pages and has no view of its own.
 */
public class CategoryPage implements Page {

    private final String name;

    public CategoryPage(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public NavigationType getType() {
        return NavigationType.CATEGORY_PAGE;
    }

    @Override
    public Node createView() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
