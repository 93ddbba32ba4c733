/*
 * Drives a form for adding, editing and removing picture licenses, each with a name, holder, type
 * and description, through a list bound to the licenses from AppController. Choosing a list item
 * loads it into licenseToEdit and the four fields. startEdit switches to an editing state in which
 * the list itself is disabled, so the selection cannot change mid-edit. Save and Cancel both end
 * in reset. When a license is held, reset reloads the fields from that object, which throws away
 * unsaved typing. A private cell class renders each license as its name and holder next to a
 * CSS-styled icon.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.exceptions.NonexistentEntityException;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class PictureLicenseEditorController implements Initializable {

    @FXML
    private Button addLicenseButton;
    @FXML
    private Button removeLicenseButton;
    @FXML
    private Button editLicenseButton;
    @FXML
    private Button saveLicenseButton;
    @FXML
    private Button cancelButton;
    @FXML
    private ListView<PictureLicense> pictureLicensesListView;
    @FXML
    private TextField licenseNameField;
    @FXML
    private TextField licenseHolderField;
    @FXML
    private TextField licenseTypeField;
    @FXML
    private TextArea descriptionField;
    private ResourceBundle resourceBundle;
    private AppController appController;
    /**
     * The license shown and edited. It stays null until the first selection or add, and reset
     * checks it to decide whether to refill the fields.
     */
    private PictureLicense licenseToEdit;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.resourceBundle = rb;
        appController = AppController.get();
        pictureLicensesListView.setItems(appController.getPictureLicenses());
        // List cells come from the inner PictureLicenseCell class.
        pictureLicensesListView.setCellFactory(new Callback<ListView<PictureLicense>, ListCell<PictureLicense>>() {
            @Override
            public ListCell<PictureLicense> call(ListView<PictureLicense> pictureLicenceView) {
                return new PictureLicenseCell();
            }
        });
        pictureLicensesListView.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                switchToSelectedLicense();
            }
        });
        pictureLicensesListView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                switchToSelectedLicense();
            }
        });
        //add listeners to buttons
        saveLicenseButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                commitEdit();
            }
        });
        addLicenseButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                addAction();
            }
        });
        removeLicenseButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                deleteAction();
            }
        });
        editLicenseButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startEdit();
            }
        });
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                cancelEdit();
            }
        });
        // Starts in the viewing state. Because licenseToEdit is still null, Edit stays disabled
        // and the fields stay empty.
        reset();
    }

    /**
     * Clears and locks the four fields and the buttons, then calls setCurrentLicense if a license
     * is held. That call refills the fields and turns Edit and Remove back on. For example, with
     * "Free" held and "Xyz" typed into the name field, Cancel first blanks the field and then
     * shows "Free" again.
     */
    private void reset() {
        pictureLicensesListView.setDisable(false);
        licenseNameField.setText("");
        licenseHolderField.setText("");
        licenseTypeField.setText("");
        descriptionField.setText("");
        licenseNameField.setDisable(true);
        licenseHolderField.setDisable(true);
        licenseTypeField.setDisable(true);
        descriptionField.setDisable(true);
        addLicenseButton.setDisable(false);
        removeLicenseButton.setDisable(true);
        // Edit is usable only while a license is held.
        editLicenseButton.setDisable(licenseToEdit == null);
        saveLicenseButton.setDisable(true);
        cancelButton.setDisable(true);
        if (licenseToEdit != null) {
            setCurrentLicense(licenseToEdit);
            pictureLicensesListView.requestFocus();
        }
    }

    /**
     * Disabling the list and the Add, Remove and Edit buttons leaves Save and Cancel as the only
     * ways out of the editing state.
     */
    private void startEdit() {
        pictureLicensesListView.setDisable(true);
        licenseNameField.setDisable(false);
        licenseHolderField.setDisable(false);
        licenseTypeField.setDisable(false);
        descriptionField.setDisable(false);
        addLicenseButton.setDisable(true);
        removeLicenseButton.setDisable(true);
        editLicenseButton.setDisable(true);
        saveLicenseButton.setDisable(false);
        cancelButton.setDisable(false);
    }

    /**
     * With nothing selected it does nothing, as setCurrentLicense throws IllegalArgumentException
     * for null.
     */
    private void switchToSelectedLicense() {
        if (pictureLicensesListView.getSelectionModel().getSelectedItem() == null) {
            return;
        }
        setCurrentLicense(pictureLicensesListView.getSelectionModel().getSelectedItems().get(0));
    }

    /**
     * Throws on null. Otherwise it holds the license, copies its four values into the fields
     * without changing whether they are enabled, and turns on Edit and Remove.
     */
    @FXML
    private void setCurrentLicense(PictureLicense currentLicense) {
        if (currentLicense == null) {
            throw new IllegalArgumentException("license must not be null");
        }
        licenseToEdit = currentLicense;
        licenseNameField.setText(currentLicense.getName());
        licenseHolderField.setText(currentLicense.getLicenseHolderName());
        licenseTypeField.setText(currentLicense.getLicenseType());
        descriptionField.setText(currentLicense.getDescription());
        editLicenseButton.setDisable(false);
        removeLicenseButton.setDisable(false);
    }

    @FXML
    private void addAction() {
        // The license starts with no values set, so the fields show whatever its getters return
        // before the user types.
        PictureLicense license = new PictureLicense();
        // Held first so that startEdit works on this object, then created and added to the list.
        setCurrentLicense(license);
        appController.create(license);
        pictureLicensesListView.getItems().add(license);
        startEdit();
    }

    @FXML
    private void deleteAction() {
        // Removes whatever the list has selected, which need not be the same object as
        // licenseToEdit.
        PictureLicense licenseToKill
                = pictureLicensesListView.getSelectionModel().getSelectedItem();
        try {
            appController.delete(licenseToKill);
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(PictureLicenseEditorController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void cancelEdit() {
        // Cancelling has no logic of its own: reset restores the held license's stored values and
        // returns to the viewing state.
        reset();
    }

    /**
     * All four fields are copied into the held object before it is persisted. After a persist
     * error the form stays in edit mode.
     */
    @FXML
    private void commitEdit() {
        licenseToEdit.setName(licenseNameField.getText());
        licenseToEdit.setLicenseHolderName(licenseHolderField.getText());
        licenseToEdit.setLicenseType(licenseTypeField.getText());
        licenseToEdit.setDescription(descriptionField.getText());
        try {
            appController.edit(licenseToEdit);
            // Copies the version stored after the edit into the held object by reading it back by
            // id.
            licenseToEdit.setVersion(
                    appController.findPictureLicense(licenseToEdit.getId()).getVersion());
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(UsersEditorController.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } catch (Exception ex) {
            Logger.getLogger(UsersEditorController.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // Setting a new cell factory makes the list rebuild its cells, which shows the changed
        // name and holder.
        pictureLicensesListView.setCellFactory(new Callback<ListView<PictureLicense>, ListCell<PictureLicense>>() {
            @Override
            public ListCell<PictureLicense> call(ListView<PictureLicense> pictureLicenceView) {
                return new PictureLicenseCell();
            }
        });
        reset();
    }

    /**
     * Renders a license as its name, a space and its holder. For example, "Free" and "Studio" are
     * shown as "Free Studio".
     */
    private class PictureLicenseCell extends ListCell<PictureLicense> {

        public PictureLicenseCell() {
            super();
        }

        @Override
        protected void updateItem(PictureLicense pictureLicense, boolean empty) {
            super.updateItem(pictureLicense, empty);
            if (!empty) {
                // A new ImageView is made on every update. setAll replaces its style classes with
                // license-tree-node, so the icon comes from the stylesheet.
                ImageView imageView = new ImageView();
                imageView.getStyleClass().setAll("license-tree-node");
                setText(pictureLicense.getName() + " " + pictureLicense.getLicenseHolderName());
                setGraphic(imageView);
            } else {
                // a reused cell must not keep showing a removed license
                setText(null);
                setGraphic(null);
            }
        }
    }
}
