package de.jensd.picmodo.app.controls;

/**
 * Kind of a navigation entry: a heading that only groups entries, or a page with a view.
 */
public enum NavigationType {

    CATEGORY_PAGE,
    WORK_PAGE
}
