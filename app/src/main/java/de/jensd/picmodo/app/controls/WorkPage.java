package de.jensd.picmodo.app.controls;

import javafx.scene.Node;

/**
 * A page that shows a view. The view is created elsewhere and shared, so createView returns the
 * same node on every call.
 */
public class WorkPage implements Page {

    private final String name;
    private final Node view;

    public WorkPage(String name, Node view) {
        this.name = name;
        this.view = view;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public NavigationType getType() {
        return NavigationType.WORK_PAGE;
    }

    @Override
    public Node createView() {
        return view;
    }

    @Override
    public String toString() {
        return name;
    }
}
