/*
 * Drives an admin form that shows counts and the last update time from AppController, and lets a
 * user unlock it with a toggle to choose and save a storage base path. isLockedProperty is the
 * inverse of the toggle's selection. Its bindings disable the path field and all three buttons,
 * and hide the buttons, while locked. Saving writes the field's text into the held storage home
 * setting, persists it with edit, reloads it by id and hands the reloaded copy back to
 * AppController. Cancel puts the held value back in the field. Deselecting the toggle in either
 * action, or a change of user, locks the form again.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Setting;
import de.jensd.picmodo.exceptions.NonexistentEntityException;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.DirectoryChooser;
import javafx.stage.DirectoryChooserBuilder;

public class StorageAdminController implements Initializable {

    @FXML
    private Button storageBasePathButton;
    @FXML
    private Button saveButton;
    @FXML
    private Button cancelButton;
    @FXML
    private TextField storageBasePathField;
    @FXML
    private ToggleButton unlockToggleButton;
    @FXML
    private Label lockMessageLabel;
    @FXML
    private Label pictureCountLabel;
    @FXML
    private Label usersCountLabel;
    @FXML
    private Label categoriesCountLabel;
    @FXML
    private Label lastUpdateTimeLabel;
    @FXML
    private Label pictureLicensesCountLabel;
    /**
     * True while the form is locked. Once initialize binds it to the toggle it must not be set
     * directly, since setting a bound JavaFX property throws; lock or unlock through the toggle's
     * selection instead.
     */
    private BooleanProperty isLockedProperty;
    private ResourceBundle resourceBundle;
    private AppController appController;
    /**
     * One Calendar reused by the timestamp listener; getInstance uses the default time zone, so
     * the label shows local time.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    public void initialize(URL url, ResourceBundle resources) {
        resourceBundle = resources;
        appController = AppController.get();

        // Starts locked; this value holds only until the bind further down replaces it with the
        // toggle's inverse.
        isLockedProperty = new SimpleBooleanProperty(true);

        appController.getCurrentUserProperty().addListener(new ChangeListener<AppUser>() {
            @Override
            public void changed(ObservableValue<? extends AppUser> observable, AppUser oldValue, AppUser newValue) {
                // Any change of user relocks the form. Reads the user from appController, not from
                // newValue. A null user leaves the toggle and message visibility as they were.
                unlockToggleButton.setSelected(false);
                if (appController.getCurrentUser() != null) {
                    unlockToggleButton.setVisible(appController.getCurrentUser().isAdmin());
                    lockMessageLabel.setVisible(appController.getCurrentUser().isAdmin());
                }
            }
        });
        // A ChangeListener fires only when the held setting is replaced, not when it is
        // registered, so the field gets a path from a later replacement or from the cancel action.
        appController.getStorageHomeSettingProperty().addListener(new ChangeListener<Setting>() {
            @Override
            public void changed(ObservableValue<? extends Setting> observable, Setting oldSetting, Setting newSetting) {
                storageBasePathField.setText(newSetting.getValue());
            }
        });
        storageBasePathButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Opens at AppController's last directory; the chosen path only goes into the
                // field and is stored by the save action.
                DirectoryChooser directoryChooser = DirectoryChooserBuilder.create()
                        .title(resourceBundle.getString("options.filechooser.picture.storage.path.title"))
                        .initialDirectory(appController.getLastDirectoryToFile())
                        .build();
                File directory = directoryChooser.showDialog(appController.getPrimaryStage());
                // the dialog returns null when it is cancelled
                if (directory != null) {
                    storageBasePathField.setText(directory.getAbsolutePath());
                }
            }
        });

        // Locked disables the field and all three buttons and hides the buttons; the field stays
        // visible so the current path can still be read.
        storageBasePathField.disableProperty().bind(isLockedProperty);
        storageBasePathButton.disableProperty().bind(isLockedProperty);
        storageBasePathButton.visibleProperty().bind(isLockedProperty.not());
        saveButton.disableProperty().bind(isLockedProperty);
        saveButton.visibleProperty().bind(isLockedProperty.not());
        cancelButton.disableProperty().bind(isLockedProperty);
        cancelButton.visibleProperty().bind(isLockedProperty.not());

        // From here the lock state follows the toggle: selected means unlocked, unselected means
        // locked.
        isLockedProperty.bind(unlockToggleButton.selectedProperty().not());
        // The label text is set only when the lock state changes, so it keeps its earlier text
        // until the toggle first changes. Locked shows the admin.message.unlock text, unlocked the
        // admin.message.lock text.
        isLockedProperty.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    lockMessageLabel.setText(resourceBundle.getString("admin.message.unlock"));
                } else {
                    lockMessageLabel.setText(resourceBundle.getString("admin.message.lock"));
                }
            }
        });
        // Formats as year-month-day followed by 24-hour hours:minutes:seconds. The calendar is
        // passed twice because each %t conversion takes its own argument.
        appController.getLastUpdateTimestampProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldVal, Number newVal) {
                calendar.setTimeInMillis(newVal.longValue());
                lastUpdateTimeLabel.setText(String.format("%tF %tT", calendar, calendar));
            }
        });


        // The asString bindings keep the four count labels in step with AppController's counts
        // without any listeners.
        usersCountLabel.textProperty().bind(appController.getAppUserCountProperty().asString());
        pictureCountLabel.textProperty().bind(appController.getPictureCountProperty().asString());
        categoriesCountLabel.textProperty().bind(appController.getCategoryCountProperty().asString());
        pictureLicensesCountLabel.textProperty().bind(appController.getPictureLicenseCountProperty().asString());

    }

    /**
     * Drops the typed path by reloading it from the held setting; deselecting the toggle then
     * locks the form through the binding.
     */
    @FXML
    private void cancelEditAction() {
        storageBasePathField.setText(appController.getStorageHomeSetting().getValue());
        unlockToggleButton.selectedProperty().set(false);
    }

    @FXML
    private void saveConfigurationAction() {
        // Declared outside the try so both catch blocks can put the previous value back on the
        // held setting.
        String storedPath = null;
        try {
            Setting storageHomeSetting = appController.getStorageHomeSetting();
            storedPath = storageHomeSetting.getValue();
            storageHomeSetting.setValue(storageBasePathField.getText());
            // Persists the changed setting, then reloads it by id and makes the reloaded object
            // the one AppController holds.
            appController.edit(storageHomeSetting);
            storageHomeSetting = appController.findSetting(appController.getStorageHomeSetting().getId());
            appController.setStorageHomeSetting(storageHomeSetting);
            // Relocks only on success. After an exception the form stays unlocked with the typed
            // path, and the setting the app holds keeps the stored path.
            unlockToggleButton.selectedProperty().set(false);
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(StorageAdminController.class.getName()).log(Level.SEVERE, null, ex);
            appController.getStorageHomeSetting().setValue(storedPath);
        } catch (Exception ex) {
            // Handled the same way as the NonexistentEntityException above: logged at SEVERE and
            // the old value restored.
            Logger.getLogger(StorageAdminController.class.getName()).log(Level.SEVERE, null, ex);
            appController.getStorageHomeSetting().setValue(storedPath);
        }
    }
}
