/*
 * Boots the JavaFX application once inside the test JVM, keeps its controller and scene in static
 * fields, and then acts on its nodes the way a user would. Every read or change of a node goes
 * through onFx, which runs the work on the FX application thread and blocks the caller until it
 * returns, and waitUntil polls a condition the same way. startApp must run before any helper that
 * reads app or scene, because both stay null until then. Page navigation walks the sidebar tree of
 * Page items, and the click helpers fire synthetic mouse events straight at a node.
 */
package de.jensd.picmodo.app;

import static org.junit.jupiter.api.Assertions.fail;

import de.jensd.picmodo.StoragePreferences;
import de.jensd.picmodo.app.controls.Page;
import de.jensd.picmodo.app.controls.PageFactory;
import de.jensd.picmodo.entities.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * Starts the program as App does, on the FX thread, and drives it through its own nodes.
 */
public class AppTestSupport {

    /**
     * Loaded when the class is first used; a missing bundle makes class initialization fail with
     * MissingResourceException.
     */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle(AppModel.BUNDLE_NAME);
    /**
     * Set by startApp on the FX thread and null before it, so any helper that uses it before
     * startApp throws NullPointerException.
     */
    public static AppController app;
    public static Scene scene;

    /**
     * Writes the connection keys into the storage preferences; startApp calls it before App.start
     * so the app reads these values when it connects.
     */
    public static void useLocalDatabase() {
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName(), "127.0.0.1");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), "pictureDB");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_USER.keyName(), "picmodo");
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName(), "picmodo");
    }

    public static void startApp() throws Exception {
        useLocalDatabase();
        final CountDownLatch started = new CountDownLatch(1);
        // Platform.startup may be called once per JVM, so a second startApp in the same JVM throws
        // IllegalStateException; the latch holds the caller until the toolkit has run the startup
        // runnable.
        Platform.startup(started::countDown);
        started.await();
        // Keeps the FX runtime alive when the last window closes, so closing a stage cannot end
        // the toolkit for the tests that follow.
        Platform.setImplicitExit(false);
        // A Stage can only be created on the FX thread, so the whole start runs inside onFx.
        onFx(() -> {
            Stage stage = new Stage();
            new App().start(stage);
            // Read only after start has run, so it returns the controller that start set up.
            app = AppController.get();
            scene = stage.getScene();
            return null;
        });
    }

    /**
     * On the FX thread the callable runs directly, because queuing it and then waiting would block
     * that thread on a task that sits behind itself.
     */
    public static <T> T onFx(Callable<T> callable) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        // An exception from the callable, including the AssertionFailedError thrown by fail, comes
        // back wrapped in ExecutionException; after 60 seconds a TimeoutException is thrown
        // instead.
        return task.get(60, TimeUnit.SECONDS);
    }

    /**
     * Polls every 100 ms for up to 30 seconds, running the condition on the FX thread each time;
     * fail throws, so it also ends the loop.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!onFx(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(100);
        }
        // lets queued FX work, such as runLater calls of finished tasks, run too
        Thread.sleep(200);
        // The empty call returns only after every runLater queued ahead of it has run.
        onFx(() -> null);
    }

    /**
     * The cast is unchecked, so a node of the wrong type shows up as ClassCastException at the
     * caller's assignment; Node.lookup returns the first match in the subtree, the node itself
     * included.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T lookup(final Node parent, final String id) throws Exception {
        T node = onFx(() -> (T) parent.lookup("#" + id));
        if (node == null) {
            fail("no node #" + id);
        }
        return node;
    }

    /**
     * The text of a label or an input field.
     */
    public static String text(Node parent, String id) throws Exception {
        final Node node = lookup(parent, id);
        // Any node that is not a Label is taken to be a TextInputControl; other types throw
        // ClassCastException.
        return onFx(() -> node instanceof Label ? ((Label) node).getText() : ((TextInputControl) node).getText());
    }

    /**
     * setText changes only the text property, so handlers that listen for key presses do not run.
     */
    public static void type(Node parent, String id, final String text) throws Exception {
        final TextInputControl field = lookup(parent, id);
        onFx(() -> {
            field.setText(text);
            return null;
        });
    }

    /**
     * ButtonBase.fire runs the action as a click would, without a mouse event; on a toggle or
     * radio button it also changes the selection.
     */
    public static void fire(Node parent, String id) throws Exception {
        final ButtonBase button = lookup(parent, id);
        onFx(() -> {
            button.fire();
            return null;
        });
    }

    /**
     * getDeclaredField searches only the runtime class of owner, so a field declared in a
     * superclass gives NoSuchFieldException.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns as soon as the button has fired, without waiting for the login to finish; loginAs
     * adds that wait.
     */
    public static void login(String login, String password) throws Exception {
        Node loginPane = app.getScreens().getLoginPane();
        type(loginPane, "loginField", login);
        type(loginPane, "passwordField", password);
        fire(loginPane, "loginButton");
    }

    /**
     * Done once the given login is the current user and the modal dimmer, which holds the login
     * dialog, is hidden.
     */
    public static void loginAs(final String login, String password) throws Exception {
        login(login, password);
        waitUntil(() -> app.getCurrentUser() != null && login.equals(app.getCurrentUser().getLogin())
                && !app.getModalDimmer().isVisible());
    }

    /**
     * The tree of pages in the sidebar, shown again if another sidebar view is up.
     */
    @SuppressWarnings("unchecked")
    public static TreeView<Object> navigationTree() {
        ((ToggleButton) scene.lookup("#navigationTreeButton")).setSelected(true);
        // Of all TreeViews in the scene, the navigation tree is the one whose root holds a Page;
        // this reads nodes without onFx, so callers must already be on the FX thread.
        for (Node node : scene.getRoot().lookupAll(".tree-view")) {
            TreeView<Object> tree = (TreeView<Object>) node;
            if (tree.getRoot() != null && tree.getRoot().getValue() instanceof Page) {
                return tree;
            }
        }
        // fail always throws; its generic return type only lets the call stand as the method's
        // result.
        return fail("no navigation tree");
    }

    /**
     * Selects the page in the navigation tree, as a click on it does.
     */
    public static void openPage(final String pageName) throws Exception {
        // The selection goes through the tree's selection model, so its listeners open the page as
        // a click would.
        onFx(() -> {
            TreeView<Object> tree = navigationTree();
            TreeItem<Object> item = find(tree.getRoot(), pageName);
            if (item == null) {
                fail("no page " + pageName);
            }
            tree.getSelectionModel().select(item);
            return null;
        });
    }

    /**
     * Relies on the enum's toString matching a Page name in the tree; otherwise the call fails
     * with "no page".
     */
    public static void openPage(PageFactory.Pages page) throws Exception {
        openPage(page.toString());
    }

    /**
     * Opens the page and lets its controls build their skins, so their parts can be looked up.
     */
    public static <T extends Pane> T open(PageFactory.Pages page, final T view) throws Exception {
        // The view gets a scene only once the page is shown; applyCss and layout then create the
        // skins, so nodes built by skins can be looked up.
        openPage(page);
        waitUntil(() -> view.getScene() != null);
        onFx(() -> {
            view.applyCss();
            view.layout();
            return null;
        });
        return view;
    }

    /**
     * Waits until the picture queries and thumbnails of the page are done.
     */
    public static void waitForPictures() throws Exception {
        // Gives the page time to raise the lock flag before the wait first reads it; without it
        // the wait could see the flag still down and return before the work starts.
        Thread.sleep(300);
        waitUntil(() -> !app.getAppModel().getLockScreenProperty().get());
    }

    public static void click(final Node node, final int clickCount) throws Exception {
        // Same click without the shortcut key held.
        click(node, clickCount, false);
    }

    /**
     * A left mouse click, or a double click, on the node; shortcut holds the shortcut key (Control).
     */
    public static void click(final Node node, final int clickCount, final boolean shortcut) throws Exception {
        onFx(() -> {
            // The event goes straight to the node instead of being picked from coordinates;
            // shortcut is passed as the controlDown flag, and the event is marked synthesized.
            Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, clickCount,
                    false, shortcut, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /**
     * Selects the item of the list and clicks the list, as a mouse click on the item does.
     */
    public static <T> void clickItem(final ListView<T> list, final T item) throws Exception {
        // Selection comes first so the click handler finds the item already selected; the nested
        // click runs directly because it is already on the FX thread.
        onFx(() -> {
            list.getSelectionModel().select(item);
            click(list, 1);
            return null;
        });
    }

    /**
     * The names of the pages in the navigation tree.
     */
    public static List<String> navigationPages() throws Exception {
        // Names come out in preorder, the root first and then each subtree in child order.
        return onFx(() -> {
            List<String> names = new ArrayList<>();
            collectPages(navigationTree().getRoot(), names);
            return names;
        });
    }

    /**
     * Every item value must be a Page, or the cast throws ClassCastException.
     */
    private static void collectPages(TreeItem<Object> item, List<String> names) {
        names.add(((Page) item.getValue()).getName());
        for (TreeItem<Object> child : item.getChildren()) {
            collectPages(child, names);
        }
    }

    /**
     * Logs out with the top bar button and waits for the login dialog.
     */
    public static void logout() throws Exception {
        // Done once no user is logged in and the visible dimmer holds the login pane again.
        fire(app.getScreens().getTopBarPane(), "logoutButton");
        waitUntil(() -> app.getCurrentUser() == null && app.getModalDimmer().isVisible()
                && app.getModalDimmer().getChildren().contains(app.getScreens().getLoginPane()));
    }

    /**
     * Searches only the descendants of parent, depth first by Category.equals, and returns null
     * when none matches.
     */
    public static TreeItem<Category> item(TreeItem<Category> parent, Category category) {
        for (TreeItem<Category> child : parent.getChildren()) {
            TreeItem<Category> found = category.equals(child.getValue()) ? child : item(child, category);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The item itself is checked before its children, so with duplicate names the first one in
     * preorder wins.
     */
    private static TreeItem<Object> find(TreeItem<Object> item, String pageName) {
        if (((Page) item.getValue()).getName().equals(pageName)) {
            return item;
        }
        for (TreeItem<Object> child : item.getChildren()) {
            TreeItem<Object> found = find(child, pageName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
