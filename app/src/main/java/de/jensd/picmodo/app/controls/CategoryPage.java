package de.jensd.picmodo.app.controls;

/**
 * A heading in the navigation tree. It groups pages and has no view of its own.
 */
public class CategoryPage extends WorkPage {

    public CategoryPage(String name) {
        super(name, null);
    }

    @Override
    public NavigationType getType() {
        return NavigationType.CATEGORY_PAGE;
    }
}
