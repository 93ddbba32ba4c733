/*
 * Runs a JavaFX login dialog that also edits the database connection settings. `initialize` fills
 * the connection fields from `StoragePreferences`, builds a shake effect, a dimming veil and a
 * progress indicator, and wires the buttons and keys. Save and test write the four connection
 * fields into the preferences; only save persists them. A login first checks that both fields are
 * filled, then restarts `LoginService`, whose task encrypts the password and calls
 * `appController.tryLogin` off the FX thread. The service's state listener sets the current user,
 * initialises the model and hides the dialog, or shows a failure through `feedbackMessage`, which
 * is bound to `feedbackLabel`.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.StoragePreferences;
import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.animation.ShakeTransition;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.exceptions.UserNotFoundException;
import de.jensd.picmodo.utils.StorageUtils;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class LoginController implements Initializable {
    @FXML
    private Pane rootPane;
    @FXML
    private TextField loginField;
    @FXML
    private PasswordField passwordField;
    @FXML
    private Button loginButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Button saveConnectionDataButton;
    @FXML
    private Button testConnectionButton;
    @FXML
    private TextField serverAddressField;
    @FXML
    private TextField databaseNameField;
    @FXML
    private PasswordField databasePasswordField;
    @FXML
    private TextField databaseUserField;
    @FXML
    private Label feedbackLabel;
    @FXML
    private Label infoLabel;
    @FXML
    private TitledPane connectionSettingsPane;

    /**
     * Text source for `feedbackLabel`, bound at the end of `initialize`, so every `setValue` here
     * changes the label; key handlers reset it to "" to clear old feedback.
     */
    private ObjectProperty<String> feedbackMessage;
    /**
     * Shakes `rootPane`; played on each failed validation and on each failed or rejected login.
     */
    private ShakeTransition shakeTransition;
    /**
     * Created in code rather than FXML; its visibility is bound to
     * `loginService.runningProperty()`, so it shows only while a login task runs.
     */
    private ProgressIndicator progressIndicator;
    /**
     * Semi-transparent overlay drawn over the form while a login runs; it shares the progress
     * indicator's running binding.
     */
    private Region veil;
    private ResourceBundle resourceBundle;
    private AppController appController;
    /**
     * One service instance reused for every attempt; `restart()` starts a fresh task each time.
     */
    private LoginService loginService;
    /**
     * Singleton whose `getPreferences()` the connection fields are read from in `initialize` and
     * written to by save and test.
     */
    private StoragePreferences storagePreferences;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Asserts run only when the JVM enables assertions, so without that a missing `fx:id`
        // shows up later as a `NullPointerException`.
        assert cancelButton != null : "fx:id=\"cancelButton\" was not injected: check your FXML file 'Login.fxml'.";
        assert connectionSettingsPane != null : "fx:id=\"connectionSettingsPane\" was not injected: check your FXML file 'Login.fxml'.";
        assert databaseNameField != null : "fx:id=\"databaseNameField\" was not injected: check your FXML file 'Login.fxml'.";
        assert databasePasswordField != null : "fx:id=\"databasePasswordField\" was not injected: check your FXML file 'Login.fxml'.";
        assert databaseUserField != null : "fx:id=\"databaseUserField\" was not injected: check your FXML file 'Login.fxml'.";
        assert feedbackLabel != null : "fx:id=\"feedbackLabel\" was not injected: check your FXML file 'Login.fxml'.";
        assert infoLabel != null : "fx:id=\"infoLabel\" was not injected: check your FXML file 'Login.fxml'.";
        assert loginButton != null : "fx:id=\"loginButton\" was not injected: check your FXML file 'Login.fxml'.";
        assert loginField != null : "fx:id=\"loginField\" was not injected: check your FXML file 'Login.fxml'.";
        assert passwordField != null : "fx:id=\"passwordField\" was not injected: check your FXML file 'Login.fxml'.";
        assert rootPane != null : "fx:id=\"rootPane\" was not injected: check your FXML file 'Login.fxml'.";
        assert saveConnectionDataButton != null : "fx:id=\"saveConnectionDataButton\" was not injected: check your FXML file 'Login.fxml'.";
        assert serverAddressField != null : "fx:id=\"serverAddressField\" was not injected: check your FXML file 'Login.fxml'.";
        assert testConnectionButton != null : "fx:id=\"testConnectionButton\" was not injected: check your FXML file 'Login.fxml'.";

        // Kept for the feedback-message lookups in the action methods and in `LoginService`.
        this.resourceBundle = rb;
        appController = AppController.get();

        storagePreferences= StoragePreferences.get();
        
        // The default "" means a key that was never stored gives an empty field instead of null.
        serverAddressField.setText(storagePreferences.getPreferences().get(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName(), ""));
        databaseNameField.setText(storagePreferences.getPreferences().get(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), ""));
        databasePasswordField.setText(storagePreferences.getPreferences().get(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName(), ""));
        databaseUserField.setText(storagePreferences.getPreferences().get(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_USER.keyName(), ""));

        saveConnectionDataButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                storeSettingsAction();
            }
        });

        testConnectionButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                testConnectionAction();
            }
        });

        // Must exist before the key handlers can fire and before the bind at the end of
        // `initialize`.
        feedbackMessage = new SimpleObjectProperty<>();

        shakeTransition = new ShakeTransition(rootPane);

        veil = new Region();
        veil.setStyle("-fx-background-color: rgba(0, 0, 0, 0.4)");

        progressIndicator = new ProgressIndicator();
        progressIndicator.setMaxSize(100, 100);
        progressIndicator.setVisible(false);
        // Both start hidden; the `setVisible` calls must come before the bindings below, because
        // setting a bound property throws.
        veil.setVisible(false);

        // Added after the FXML children, so they are drawn above the form and the veil covers it.
        rootPane.getChildren().addAll(veil, progressIndicator);

        loginService = new LoginService();
        // Progress and visibility now follow the service; the `setVisible` calls above can no
        // longer be used on these two nodes.
        progressIndicator.progressProperty().bind(loginService.progressProperty());
        progressIndicator.visibleProperty().bind(loginService.runningProperty());
        veil.visibleProperty().bind(loginService.runningProperty());

        String infoString = String.format("%s, v%s", rb.getString("app.copyright"), rb.getString("app.version"));
        infoLabel.setText(infoString);

        // Consuming the click keeps mouse clicks on the dialog from bubbling up to handlers on
        // parent nodes.
        rootPane.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                t.consume();
            }
        });

        /*
         * Adds EventHandler for login action button.
         */
        loginButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                tryLogin();
            }
        });

        cancelButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                // Cancel exits the whole application rather than closing only the dialog.
                appController.exitApplication();
            }
        });

        // Typing in either credential field clears the last feedback and collapses the connection
        // settings pane.
        loginField.setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                feedbackMessage.setValue("");
                connectionSettingsPane.setExpanded(false);
            }
        });

        passwordField.setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                feedbackMessage.setValue("");
                connectionSettingsPane.setExpanded(false);
            }
        });

        // Enter in the password field submits; Enter in the login field only moves focus here,
        // selecting the old text so typing replaces it.
        passwordField.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ENTER) {
                    tryLogin();
                }
            }
        });

        loginField.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.ENTER) {
                    passwordField.selectAll();
                    passwordField.requestFocus();
                }
            }
        });

        // Done last so the property already exists; from here on the label text can only change
        // through `feedbackMessage`.
        feedbackLabel.textProperty().bind(feedbackMessage);
    }

    /**
     * Puts focus on the login field, so the user can type the login name right away.
     */
    public void requestFocus() {
        loginField.requestFocus();
    }

    /**
     * Writes the four fields into the in-memory preferences without calling `store()`, then asks
     * `appController.isServerAlive()`. `setAll` replaces the style classes so only the success or
     * failure style remains.
     */
    private void testConnectionAction() {
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName(), serverAddressField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), databaseNameField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_USER.keyName(), databaseUserField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName(), databasePasswordField.getText());

        if (appController.isServerAlive()) {
            feedbackLabel.getStyleClass().setAll("label-feedback-success");
            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.test.success"));
        } else {
            feedbackLabel.getStyleClass().setAll("label-feedback-failed");
            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.test.failed"));
        }
    }

    /**
     * Same four writes as the test action, then `store()` persists them. Success is reported
     * whenever `store()` returns without throwing.
     */
    private void storeSettingsAction() {
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBHOST.keyName(), serverAddressField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_DBNAME.keyName(), databaseNameField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_USER.keyName(), databaseUserField.getText());
        storagePreferences.getPreferences().put(StoragePreferences.Key.JAVAX_PERSISTENCE_JDBC_PASSWORD.keyName(), databasePasswordField.getText());

        storagePreferences.store();
        feedbackLabel.getStyleClass().setAll("label-feedback-success");
        feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.datawasstored"));
    }

    /**
     * `loginAction` only starts the service and returns at once, so this check sees a user only if
     * one is already set on the app controller. The service listener does the same steps when its
     * task succeeds.
     */
    public void tryLogin() {
            
        loginAction();
        if (appController.getCurrentUser() != null) {
            appController.initModel();
            hideDialog();
        }
    }

    /**
     * Validates the login name before the password, so with both empty only the missing-login
     * message shows. Each failure focuses the offending field and returns before the service
     * starts.
     */
    public void loginAction() {

        String login = loginField.getText();
        String password = passwordField.getText();

        if (login.isEmpty()) {
            shakeTransition.play();
            feedbackLabel.getStyleClass().setAll("label-feedback-failed");
            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.missing"));
            loginField.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            shakeTransition.play();
            feedbackLabel.getStyleClass().setAll("label-feedback-failed");
            feedbackMessage.setValue(resourceBundle.getString("login.feedback.password.missing"));
            passwordField.requestFocus();
            return;
        }

        // `restart()` cancels a task still running, resets the service and starts a new task built
        // by `createTask`.
        loginService.restart();

    }

    /**
     * Goes through the `AppController` singleton rather than the `appController` field; both are
     * obtained from `AppController.get()`.
     */
    public void hideDialog() {
        AppController.get().hideModalMessage();
    }

    /**
     * Background login worker. Service state changes arrive on the FX thread, so the listener may
     * touch the UI directly.
     */
    public class LoginService extends Service<AppUser> {

        public LoginService() {

            // Registered once in the constructor, so it handles every attempt started by
            // `restart()`.
            stateProperty().addListener(new ChangeListener<Worker.State>() {

                @Override
                public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {

                    // SUCCEEDED with a null user means the credentials were rejected. FAILED means
                    // the task threw: an unknown user gets the "incorrect" message, any other
                    // error is logged and shown as an unreachable database.
                    if (newState.equals(Worker.State.SUCCEEDED)) {
                        AppUser user = getValue();
                        if (user != null) {
                            // Sets the user and initialises the model before hiding the dialog,
                            // then clears both fields so the next showing starts empty.
                            appController.setCurrentUser(user);
                            appController.initModel();
                            hideDialog();
                            loginField.setText("");
                            passwordField.setText("");
                        } else {
                            shakeTransition.play();
                            feedbackLabel.getStyleClass().setAll("label-feedback-failed");
                            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.incorrect"));
                        }
                    } else if (newState.equals(Worker.State.FAILED)) {
                        shakeTransition.play();
                        feedbackLabel.getStyleClass().setAll("label-feedback-failed");
                        if (getException() instanceof UserNotFoundException) {
                            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.incorrect"));
                        } else {
                            Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, getException());
                            feedbackMessage.setValue(resourceBundle.getString("login.feedback.login.test.failed"));
                        }
                    }
                }
            });

        }

        /**
         * `restart()` calls this for every attempt, so each task captures the field values at the
         * moment of that attempt.
         */
        @Override
        protected Task<AppUser> createTask() {
            // read here, on the FX thread, before the task runs
            final String login = loginField.getText();
            final String password = passwordField.getText();
            return new Task<AppUser>() {

                @Override
                protected AppUser call() throws Exception {
                    // If `encryptPassword` throws, the error is logged and the initial empty value
                    // is passed on instead of failing the task.
                    String encPassword = "";
                    try {
                        encPassword = StorageUtils.encryptPassword(password);
                    } catch (Exception ex) {
                        Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // The returned user becomes `getValue()` in the SUCCEEDED branch. An exception
                    // thrown here moves the service to FAILED, where `UserNotFoundException` is
                    // told apart from other errors.
                    return appController.tryLogin(login, encPassword);
                }
            };
        }
    }
}
