/*
 * Edits application users in a master-detail form. The list shows AppController's users, and a
 * click or key release in it loads the selected user into read-only fields. userToEdit holds the
 * user on show. reset returns to read-only mode and shows that user again, while startEdit unlocks
 * the fields and locks the list until save or cancel. Add creates an unsaved user with id 0 and
 * lists it at once. Save creates or edits it through AppController, cancel drops it again if it
 * was never stored, and remove deletes the shown user and moves to the first one. The password
 * fields hold a placeholder unless the change-password box is checked.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.exceptions.NonexistentEntityException;
import de.jensd.picmodo.utils.StorageUtils;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class UsersEditorController implements Initializable {

    private ResourceBundle resourceBundle;
    @FXML
    private TextField nameField;
    @FXML
    private TextField loginField;
    @FXML
    private PasswordField passwordField1;
    @FXML
    private PasswordField passwordField2;
    @FXML
    private CheckBox changePasswordCheckBox;
    @FXML
    private Button saveButton;
    @FXML
    private Button editButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Button addButton;
    @FXML
    private Button removeButton;
    @FXML
    private ChoiceBox<String> roleChoiceBox;
    @FXML
    private Label nameLabel;
    @FXML
    private Label loginLabel;
    @FXML
    private Label passwordLabel;
    @FXML
    private Label roleLabel;
    @FXML
    private ListView<AppUser> userListView;
    @FXML
    private ImageView pictureView;
    /**
     * The user on show in the form, or null when there is none; it outlives reset, which loads it
     * back into the fields.
     */
    private AppUser userToEdit;
    private AppController appController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resourceBundle = resources;
        this.appController = AppController.get();

        // Stays disabled until startEdit; reset disables it again.
        changePasswordCheckBox.setDisable(true);
        // Unchecking refills both fields with a placeholder, not a real password, and blanks the
        // feedback text; commitEdit ignores the fields while the box is unchecked. Checking
        // empties them for new input.
        changePasswordCheckBox.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!changePasswordCheckBox.isSelected()) {
                    passwordField1.setText("password");
                    passwordField2.setText("password");
                    validatePasswordMatching();
                } else {
                    passwordField1.setText("");
                    passwordField1.requestFocus();
                    passwordField2.setText("");
                }
            }
        });
        // Both fields can be used and seen only while the box is checked.
        passwordField1.disableProperty().bind(changePasswordCheckBox.selectedProperty().not());
        passwordField2.disableProperty().bind(changePasswordCheckBox.selectedProperty().not());
        passwordField1.visibleProperty().bind(changePasswordCheckBox.selectedProperty());
        passwordField2.visibleProperty().bind(changePasswordCheckBox.selectedProperty());

        // A click wipes the field so the placeholder is not mixed into typed input.
        passwordField1.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                passwordField1.setText("");
                passwordField1.requestFocus();
            }
        });
        passwordField2.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                passwordField2.setText("");
                passwordField2.requestFocus();
            }
        });

        // Each edit of either field revalidates, so the feedback label updates while typing.
        passwordField1.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                validatePasswordMatching();
            }
        });
        passwordField2.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                validatePasswordMatching();
            }
        });

        // roleLabel mirrors the chosen role name. The listener restyles the picture from the
        // selected index, the same index that commitEdit stores as rights.
        roleLabel.textProperty().bind(roleChoiceBox.valueProperty());
        roleChoiceBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                int roleIndex = roleChoiceBox.getSelectionModel().getSelectedIndex();
                pictureView.getStyleClass().setAll(appController.getRoleStyleName(roleIndex));
            }
        });

        userListView.setCellFactory(new Callback<ListView<AppUser>, ListCell<AppUser>>() {
            @Override
            public ListCell<AppUser> call(ListView<AppUser> listView) {
                return new AppUserCell();
            }
        });
        // Both key release and click reload the form, so arrow-key moves also switch the user. The
        // list is disabled while editing, so this cannot replace the user being edited.
        userListView.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                switchToSelectedUser();
            }
        });
        userListView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                switchToSelectedUser();
            }
        });

        // Three roles; a role's position in this list is the role index passed to getRoleStyleName
        // and setRights.
        ObservableList<String> roleList = FXCollections.observableArrayList(appController.getRoleName(0), appController.getRoleName(1), appController.getRoleName(2));
        roleChoiceBox.setItems(roleList);

        userListView.setItems(appController.getAppUsers());

        // userToEdit is still null here, so reset leaves an empty read-only form.
        reset();
    }

    /**
     * Shows each user's full name with an icon styled for that user's role.
     */
    private class AppUserCell extends ListCell<AppUser> {
        @Override
        protected void updateItem(AppUser appUser, boolean empty) {
            super.updateItem(appUser, empty);
            if (!empty) {
                ImageView imageView = new ImageView();
                imageView.getStyleClass().setAll(appController.getRoleStyleName(appUser.getRoleIndex()));
                setText(appUser.getFullname());
                setGraphic(imageView);
            } else {
                // reused cells must not keep showing a removed user
                setText(null);
                setGraphic(null);
            }
        }
    }

    /**
     * Example: with the box checked, abc and abd give the not-matching message in the failed
     * style, and abc and abc give the matching message in the success style. An empty field or an
     * unchecked box blanks the text.
     */
    private void validatePasswordMatching() {
        if (!changePasswordCheckBox.isSelected() || passwordField1.getText().isEmpty() || passwordField2.getText().isEmpty()) {
            passwordLabel.setText("");
        } else if (!passwordField1.getText().equals(passwordField2.getText())) {
            passwordLabel.setText(resourceBundle.getString("users.editor.message.passwordsNotMatching"));
            passwordLabel.getStyleClass().setAll("label-feedback-failed");
        } else {
            passwordLabel.setText(resourceBundle.getString("users.editor.message.passwordsMatching"));
            passwordLabel.getStyleClass().setAll("label-feedback-success");
        }
    }

    /**
     * Selects index 0 and loads it, then reset shows it read-only. With an empty list only reset
     * runs, and the form stays empty if userToEdit is null.
     */
    private void selectFirstUser() {
        if (!userListView.getItems().isEmpty()) {
            userListView.getSelectionModel().select(0);
            switchToSelectedUser();
        }
        reset();
    }

    /**
     * Without a selection the form is left as it is; otherwise the first selected user is loaded.
     */
    private void switchToSelectedUser() {
        if (userListView.getSelectionModel().getSelectedItems().isEmpty()) {
            return;
        }
        setCurrentUser(userListView.getSelectionModel().getSelectedItems().get(0));
    }

    /**
     * Fills the form from the user without changing the mode. Both password fields get a
     * placeholder, not the stored password. A role index of -1 leaves the choice box and picture
     * as they were. Edit and remove are enabled here, after reset has disabled them.
     */
    @FXML
    private void setCurrentUser(AppUser currentUser) {
        if (currentUser == null) {
            throw new IllegalArgumentException("user must not be null");
        }
        this.userToEdit = currentUser;
        nameField.setText(userToEdit.getFullname());
        loginField.setText(userToEdit.getLogin());
        passwordField1.setText("password");
        passwordField2.setText("password");
        int roleIndex = userToEdit.getRoleIndex();
        if (roleIndex > -1) {
            roleChoiceBox.getSelectionModel().select(roleIndex);
            pictureView.getStyleClass().setAll(appController.getRoleStyleName(roleIndex));
        }
        editButton.setDisable(false);
        removeButton.setDisable(false);
    }

    /**
     * Shows the new user, lists it and unlocks the form, then checks the box, which empties the
     * password fields for input; the role defaults to index 1. The box is checked after startEdit
     * because startEdit unchecks it.
     */
    @FXML
    private void addUserAction() {
        AppUser user = new AppUser();
        setCurrentUser(user);
        // Added to the list before saving. cancelEdit removes it again while its id is still
        // 0.
        appController.getAppUsers().add(userToEdit);
        startEdit();
        changePasswordCheckBox.setSelected(true);
        roleChoiceBox.getSelectionModel().select(1);
        nameField.requestFocus();
    }

    /**
     * The user is taken out of the list before delete is called, so it leaves the list even when
     * delete throws NonexistentEntityException. A fresh cell factory makes the list view rebuild
     * its cells; then the first remaining user, if any, is shown.
     */
    @FXML
    private void deleteUserAction() {
        try {
            appController.getAppUsers().remove(userToEdit);
            appController.delete(userToEdit);
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(UsersEditorController.class.getName()).log(Level.SEVERE, null, ex);
        }
        userToEdit = null;
        userListView.setCellFactory(new Callback<ListView<AppUser>, ListCell<AppUser>>() {
            @Override
            public ListCell<AppUser> call(ListView<AppUser> listView) {
                return new AppUserCell();
            }
        });
        selectFirstUser();
    }

    @FXML
    private void cancelEdit() {
        // Id 0 marks a user that was never stored, as in commitEdit; a refused create leaves it 0
        // but may set the version.
        if (userToEdit.getId().equals(new Long(0L))) {
            // A stored user is kept, and reset shows it read-only again.
            appController.getAppUsers().remove(userToEdit);
            userToEdit = null;
        }
        reset();
    }

    /**
     * Copies the form into userToEdit before saving, so after a failure the object already holds
     * the typed name and login while the form stays in edit mode. Example: an id of 0 goes to
     * create; any other id goes to edit, after which the version is copied from a fresh load of
     * the same id.
     */
    @FXML
    private void commitEdit() {
        userToEdit.setFullname(nameField.getText());
        userToEdit.setLogin(loginField.getText());
        // The stored password is replaced only when the box is checked and both fields match and
        // are not empty. Otherwise it is left unchanged.
        if (changePasswordCheckBox.isSelected() && passwordField1.getText().equals(passwordField2.getText())
                && !passwordField1.getText().isEmpty()) {
            String encPassword = "";
            // A failed encryption returns before anything is stored and leaves the form in edit
            // mode.
            try {
                encPassword = StorageUtils.encryptPassword(passwordField1.getText());
            } catch (Exception ex) {
                Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            userToEdit.setPassword(encPassword);
        }
        // The choice box index, 0 to 2 in the order built in initialize, is stored as rights.
        userToEdit.setRights(roleChoiceBox.getSelectionModel().getSelectedIndex());
        userToEdit.setModificationUser(appController.getCurrentUser());
        try {
            if (userToEdit.getId().equals(new Long(0L))) {
                appController.create(userToEdit);
            } else {
                appController.edit(userToEdit);
                userToEdit.setVersion(appController.findAppUser(userToEdit.getId()).getVersion());
            }
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(UsersEditorController.class.getName()).log(Level.SEVERE, null, ex);
            // the form stays in edit mode
            return;
        } catch (Exception ex) {
            Logger.getLogger(UsersEditorController.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // A fresh cell factory makes the list view rebuild its cells so the saved name and role
        // icon appear; reset then shows the user read-only.
        userListView.setCellFactory(new Callback<ListView<AppUser>, ListCell<AppUser>>() {
            @Override
            public ListCell<AppUser> call(ListView<AppUser> listView) {
                return new AppUserCell();
            }
        });
        reset();
    }

    /**
     * Only blanks the fields and picks role 0; userToEdit and the current mode are left as they
     * are.
     */
    @FXML
    private void rejectChangesAction() {
        nameField.setText("");
        loginField.setText("");
        passwordField1.setText("");
        passwordField2.setText("");
        roleChoiceBox.getSelectionModel().select(0);
    }

    /**
     * Unchecking the box first hides the password fields and, if it was checked, fills them with
     * the placeholder. Disabling the list keeps a selection from replacing userToEdit until save
     * or cancel.
     */
    @FXML
    private void startEdit() {
        nameField.setDisable(false);
        loginField.setDisable(false);
        changePasswordCheckBox.selectedProperty().set(false);
        roleChoiceBox.setDisable(false);
        nameLabel.setDisable(false);
        loginLabel.setDisable(false);
        passwordLabel.setDisable(false);
        roleChoiceBox.setDisable(false);
        editButton.setDisable(true);
        addButton.setDisable(true);
        cancelButton.setDisable(false);
        saveButton.setDisable(false);
        userListView.setDisable(true);
        changePasswordCheckBox.setDisable(false);
        nameField.requestFocus();
    }

    /**
     * Puts the form in read-only mode: the list and add are usable, the fields and other buttons
     * are disabled, and the fields are blanked with role 0 picked before userToEdit, if any, is
     * loaded back.
     */
    private void reset() {
        pictureView.setImage(null);
        saveButton.setDisable(true);
        cancelButton.setDisable(true);
        addButton.setDisable(false);
        removeButton.setDisable(true);
        editButton.setDisable(true);
        userListView.setDisable(false);
        nameField.setDisable(true);
        loginField.setDisable(true);
        roleChoiceBox.setDisable(true);
        nameField.setText("");
        loginField.setText("");
        changePasswordCheckBox.selectedProperty().set(false);
        changePasswordCheckBox.setDisable(true);
        passwordField1.setText("");
        passwordField2.setText("");
        roleChoiceBox.getSelectionModel().select(0);
        // After save or cancel, the form shows the last edited user in read-only mode; none after a
        // delete that empties the list or a cancelled new user.
        if (userToEdit != null) {
            setCurrentUser(userToEdit);
            userListView.requestFocus();
        }
    }
}
