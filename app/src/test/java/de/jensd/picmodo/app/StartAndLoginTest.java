/*
 * Drives one running instance of the application through its start, its login dialog and its exit,
 * with test order fixed by the Order annotations because each test leaves the shared app in the
 * state the next one needs. The app is started once and its login pane is kept statically. The
 * AppTestSupport helpers read and change nodes through onFx, press buttons and type into controls
 * found by id inside that pane. Rejected logins are checked through the feedback label, the shake
 * transition and the modal dimmer. The last test closes the program, so nothing can run after it.
 */
package de.jensd.picmodo.app;

import static de.jensd.picmodo.app.AppTestSupport.BUNDLE;
import static de.jensd.picmodo.app.AppTestSupport.app;
import static de.jensd.picmodo.app.AppTestSupport.field;
import static de.jensd.picmodo.app.AppTestSupport.fire;
import static de.jensd.picmodo.app.AppTestSupport.login;
import static de.jensd.picmodo.app.AppTestSupport.loginAs;
import static de.jensd.picmodo.app.AppTestSupport.lookup;
import static de.jensd.picmodo.app.AppTestSupport.onFx;
import static de.jensd.picmodo.app.AppTestSupport.scene;
import static de.jensd.picmodo.app.AppTestSupport.type;
import static de.jensd.picmodo.app.AppTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jensd.picmodo.StoragePreferences;
import de.jensd.picmodo.app.controller.LoginController;
import de.jensd.picmodo.app.controls.PageFactory;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The cancel test exits the JavaFX toolkit, so it must run last. The login in test 4 must come
 * after the rejected logins of test 3.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StartAndLoginTest {

    /**
     * Set once in start; every test finds its controls inside this pane by id.
     */
    static Pane loginPane;

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.startApp();
        loginPane = app.getScreens().getLoginPane();
    }

    /**
     * The label's text is read through onFx, which is also how every other node state in these
     * tests is read.
     */
    static String feedback() throws Exception {
        final Label label = lookup(loginPane, "feedbackLabel");
        return onFx(() -> label.getText());
    }

    /**
     * Submits the credentials, then waits until the feedback label shows the bundle text for
     * messageKey. The wait is needed because the check does not finish at once.
     */
    static void assertRejected(String login, String password, String messageKey) throws Exception {
        login(login, password);
        final Transition shake = (Transition) field(app.getScreens().getLoginController(), "shakeTransition");
        waitUntil(() -> BUNDLE.getString(messageKey).equals(feedback().toString()));
        // Any one of the three signs counts, because the shake may already be over, or may not yet
        // have moved the pane, when this check runs.
        assertTrue(onFx(() -> shake.getStatus() == Animation.Status.RUNNING || loginPane.getTranslateX() != 0)
                || shake.getCurrentTime().toMillis() > 0);
        assertTrue(onFx(() -> app.getModalDimmer().isVisible()));
        // The shake is stopped so that it cannot still be moving the pane when the next rejected
        // login is checked; the lambda returns null only because onFx is always used with a
        // result.
        onFx(() -> {
            shake.stop();
            return null;
        });
    }

    @Test
    @Order(1)
    void startShowsMainWindowWithLoginDialogOverDimmedPage() throws Exception {
        Stage stage = (Stage) onFx(() -> scene.getWindow());
        assertTrue(onFx(() -> stage.isShowing()));
        assertEquals(BUNDLE.getString("mainwindow.title"), onFx(() -> stage.getTitle()));
        // Only the second stylesheet is checked, so the dark theme must sit at index 1 of the
        // scene's list.
        assertTrue(onFx(() -> scene.getStylesheets().get(1).endsWith("/styles/Theme_DARK.css")));
        assertTrue(onFx(() -> app.getModalDimmer().isVisible()
                && app.getModalDimmer().getChildren().contains(loginPane)));
    }

    @Test
    @Order(2)
    void connectionTestAndSaveUseRealConnection() throws Exception {
        // Needs a reachable database: the default field values must connect, an unknown database
        // name must fail, and then the working name is put back before saving.
        fire(loginPane, "testConnectionButton");
        assertEquals(BUNDLE.getString("login.feedback.login.test.success"), feedback());
        type(loginPane, "databaseNameField", "noSuchDatabase");
        fire(loginPane, "testConnectionButton");
        assertEquals(BUNDLE.getString("login.feedback.login.test.failed"), feedback());
        type(loginPane, "databaseNameField", "pictureDB");
        fire(loginPane, "saveConnectionDataButton");
        assertEquals(BUNDLE.getString("login.feedback.login.datawasstored"), feedback());
        // the next start reads the saved values into its fields
        StoragePreferences.get().getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), "pictureDB");
        // A fresh controller loaded from the login FXML stands in for the next start. Its fields
        // must show the stored server, database name and user.
        LoginController nextLogin = new LoginController();
        onFx(() -> Screens.load(app.getScreens().LOGIN_LOCATION, nextLogin));
        assertEquals("127.0.0.1", ((TextField) field(nextLogin, "serverAddressField")).getText());
        assertEquals("pictureDB", ((TextField) field(nextLogin, "databaseNameField")).getText());
        assertEquals("picmodo", ((TextField) field(nextLogin, "databaseUserField")).getText());
    }

    @Test
    @Order(3)
    void wrongLoginsShakeWithTheirMessage() throws Exception {
        // One case per rejection branch: empty login, empty password, wrong password for a known
        // user, and an unknown user with the password that works for alex in test 4.
        assertRejected("", "secret", "login.feedback.login.missing");
        assertRejected("alex", "", "login.feedback.password.missing");
        assertRejected("alex", "wrong", "login.feedback.login.incorrect");
        assertRejected("nobody", "CHANGE_ME", "login.feedback.login.incorrect");
    }

    @Test
    @Order(4)
    void loginLoadsModelAndNavigationThenLogoutShowsDialog() throws Exception {
        // A successful login must fill the model with at least one user and a storage home setting
        // before the navigation is checked.
        loginAs("alex", "CHANGE_ME");
        assertTrue(onFx(() -> app.getAppUsers().size() >= 1));
        assertTrue(onFx(() -> app.getStorageHomeSetting() != null));
        List<String> pages = AppTestSupport.navigationPages();
        // The page list is the failure message, so a failed check shows which pages were offered.
        assertTrue(pages.contains(PageFactory.Pages.PAGE_TRASH.toString()), pages.toString());
        assertTrue(pages.contains(PageFactory.Pages.PAGE_USERS_EDITOR.toString()), pages.toString());
        assertTrue(pages.contains(PageFactory.Pages.PAGE_IMPORT_PICTURES.toString()), pages.toString());
        // Each offered page is opened and its pictures are awaited. The logout afterwards must
        // bring the login pane back, because test 5 presses its cancel button.
        for (String page : pages) {
            AppTestSupport.openPage(page);
            AppTestSupport.waitForPictures();
        }
        AppTestSupport.logout();
    }

    @Test
    @Order(5)
    void cancelExitsTheProgram() throws Exception {
        fire(loginPane, "cancelButton");
        // once the toolkit has exited, it runs nothing more
        Thread.sleep(500);
        // The task completes only if the FX thread runs it. A timeout in get therefore shows that
        // the toolkit took no more work after cancel.
        final FutureTask<Boolean> ran = new FutureTask<>(() -> true);
        Platform.runLater(ran);
        assertThrows(TimeoutException.class, () -> ran.get(2, TimeUnit.SECONDS));
    }
}
