/*
 * Maps each Pages constant to a navigation Page and caches it in an EnumMap, so repeated getPage
 * calls return the same instance. The four CATEGORY_ constants become view-less CategoryPage
 * headings, and every other constant becomes a WorkPage whose view is a pane fetched from Screens.
 * Six constants fall through to the picture browser pane, so those pages share one node.
 */
package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.app.Screens;

import java.util.EnumMap;
import java.util.Map;

import javafx.scene.Node;

/**
 * Creates the navigation pages from the panes held by Screens. Each page is created once and
 * returned again on later calls.
 */
public class PageFactory {

    /**
     * The known pages. toString gives the readable label, which is also the name of the page.
     */
    public enum Pages {

        /**
         * The label is both the name shown in the navigation tree and the text the tests compare
         * navigation entries against, so changing it changes both.
         */
        PAGE_DEFAULT("Start"),
        PAGE_PICTURES_BROWSER("All pictures"),
        PAGE_SHOW_MY_PICTURES("My pictures"),
        PAGE_SHOW_LOADED_TODAY("Loaded today"),
        PAGE_SHOW_FILTERED_PICTURES("Found pictures"),
        PAGE_TRASH("Trash"),
        PAGE_IMPORT_PICTURES("Import"),
        PAGE_CACHE_CONTROL("Cache control"),
        PAGE_OPTIONS("Options"),
        PAGE_USERS_EDITOR("Users"),
        PAGE_CATEGORIES_EDITOR("Categories"),
        PAGE_LICENSES_EDITOR("Licenses"),
        PAGE_FLAGS_EDITOR("Flags"),
        CATEGORY_MAIN("Pictures"),
        CATEGORY_NEW("New"),
        CATEGORY_TOOLS("Tools"),
        CATEGORY_ADMIN("Admin");
        private final String label;

        private Pages(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
    private final Screens screens;
    /**
     * Filled lazily by getPage; keying by the enum constant keeps at most one Page per constant.
     */
    private final Map<Pages, Page> pages = new EnumMap<>(Pages.class);

    public PageFactory(Screens screens) {
        this.screens = screens;
    }

    public Page getPage(Pages page) {
        Page result = pages.get(page);
        // A null entry means the page is not built yet; createPage never returns null, so each
        // page is created once.
        if (result == null) {
            result = createPage(page);
            pages.put(page, result);
        }
        return result;
    }

    private Page createPage(Pages page) {
        switch (page) {
            case CATEGORY_MAIN:
            case CATEGORY_NEW:
            case CATEGORY_TOOLS:
            case CATEGORY_ADMIN:
                return new CategoryPage(page.toString());
            default:
                return new WorkPage(page.toString(), getView(page));
        }
    }

    private Node getView(Pages page) {
        switch (page) {
            case PAGE_IMPORT_PICTURES:
                return screens.getImportPicturesPane();
            case PAGE_CACHE_CONTROL:
                return screens.getStorageAdminPane();
            case PAGE_OPTIONS:
                return screens.getOptionsPane();
            case PAGE_USERS_EDITOR:
                return screens.getUsersEditorPane();
            case PAGE_CATEGORIES_EDITOR:
                return screens.getCategoriesEditorPane();
            case PAGE_LICENSES_EDITOR:
                return screens.getPictureLicenseEditorPane();
            case PAGE_FLAGS_EDITOR:
                return screens.getPictureFlagsEditorPane();
            // Every constant without its own case, including PAGE_DEFAULT, PAGE_TRASH and the
            // other browsing pages, gets the picture browser pane; a page with its own pane needs
            // a case above.
            default:
                return screens.getPictureBrowserPane();
        }
    }
}
