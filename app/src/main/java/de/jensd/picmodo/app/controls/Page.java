package de.jensd.picmodo.app.controls;

import javafx.scene.Node;

/**
 * An entry of the navigation. Work pages have a view, category pages are headings without one.
 */
public interface Page {

    String getName();

    NavigationType getType();

    /**
     * Returns the node to show in the page area, or null if the page has none.
     */
    Node createView();
}
