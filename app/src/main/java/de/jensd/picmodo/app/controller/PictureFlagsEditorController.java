/*
 * Drives a form for creating, renaming and deleting picture flags, with a list bound to the shared
 * flag collection from AppController. Choosing an item by key or click loads it into
 * currentPictureFlag and the name field. The buttons then move the form between a viewing state,
 * where the field is locked, and an editing state opened by startEditAction. reset, cancelAction
 * and startEditAction each set the disabled state of buttons and field, so which controls can be
 * used depends on which of them ran last. Saving goes through AppController.edit and then copies
 * the stored version number back into the held flag.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.PictureFlagListCell;
import de.jensd.picmodo.builder.PictureFlagBuilder;
import de.jensd.picmodo.entities.PictureFlag;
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
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class PictureFlagsEditorController implements Initializable {

    @FXML
    private Button newFlagButton;
    @FXML
    private Button deleteFlagButton;
    @FXML
    private Button editButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Button saveButton;
    @FXML
    private ListView<PictureFlag> availableFlagsListView;
    @FXML
    private TextField flagNameField;
    /**
     * Set in initialize from AppController.get(). Every action uses it, so no handler may run
     * before initialize.
     */
    private AppController appController;
    /**
     * The flag that edit, save, cancel and delete act on; it is null until the first selection or
     * new flag. reset disables Save, Cancel and Delete, which keeps those actions unreachable
     * while it is null.
     */
    private PictureFlag currentPictureFlag;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        appController = AppController.get();
        // The list shows the collection returned by getPictureFlags, so items added to it, as
        // newAction does, appear in the list.
        availableFlagsListView.setItems(appController.getPictureFlags());
        // Key and mouse handlers both call switchToSelectedFlag, so moving through the list with
        // arrow keys changes the shown flag as well.
        availableFlagsListView.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                switchToSelectedFlag();
            }
        });
        availableFlagsListView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                switchToSelectedFlag();
            }
        });
        //add listeners to buttons
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                cancelAction();
            }
        });
        newFlagButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                newAction();
            }
        });
        deleteFlagButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                deleteAction();
            }
        });
        editButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startEditAction();
            }
        });
        saveButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                applyEditAction();
            }
        });
        reset();
    }

    /**
     * Leaves only New usable. It does not clear the field text or currentPictureFlag;
     * setCurrentPictureFlag(null) clears the text itself.
     */
    private void reset() {
        newFlagButton.setDisable(false);
        editButton.setDisable(true);
        saveButton.setDisable(true);
        cancelButton.setDisable(true);
        deleteFlagButton.setDisable(true);
        flagNameField.setDisable(true);
    }

    /**
     * A non-null flag is held and shown, and Edit and Delete are enabled; Save, Cancel and the
     * field's state are left as they were. Null resets the buttons and blanks the field, but the
     * previously held flag stays in currentPictureFlag.
     */
    public void setCurrentPictureFlag(PictureFlag currentPictureFlag) {
        if (currentPictureFlag != null) {
            this.currentPictureFlag = currentPictureFlag;
            deleteFlagButton.setDisable(false);
            flagNameField.setText(currentPictureFlag.getName());
            editButton.setDisable(false);
        } else {
            reset();
            flagNameField.setText("");
        }
    }

    /**
     * Runs after every key release or click on the list; with nothing selected it does nothing.
     * cancelAction then leaves any edit in progress, so switching flags drops unsaved typing.
     */
    private void switchToSelectedFlag() {
        if (availableFlagsListView.getSelectionModel().getSelectedItem() == null) {
            return;
        }
        setCurrentPictureFlag(availableFlagsListView.getSelectionModel().getSelectedItems().get(0));
        // Called after the switch so the field is locked again and shows the newly chosen flag's
        // name.
        cancelAction();
    }

    private void deleteAction() {
        try {
            appController.delete(currentPictureFlag);
            setCurrentPictureFlag(null);
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(PictureFlagsEditorController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The name is written into the held object before it is persisted. On an error the held flag
     * gets its stored name back and the form stays in edit mode.
     */
    private void applyEditAction() {
        // Kept so a failed save can restore the in-memory name. For example, renaming "Red" to
        // "Blue" when edit throws puts "Red" back in the object, while the field still shows
        // "Blue" and stays editable.
        String storedName = currentPictureFlag.getName();
        currentPictureFlag.setName(flagNameField.getText());
        try {
            appController.edit(currentPictureFlag);
            // Re-reads the flag by id and copies the version stored after the edit into the held
            // object, so the two match.
            currentPictureFlag.setVersion(appController.findPictureFlag(currentPictureFlag.getId()).getVersion());
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(PictureFlagsEditorController.class.getName()).log(Level.SEVERE, null, ex);
            currentPictureFlag.setName(storedName);
            return;
        } catch (Exception ex) {
            Logger.getLogger(PictureFlagsEditorController.class.getName()).log(Level.SEVERE, null, ex);
            currentPictureFlag.setName(storedName);
            return;
        }
        // Setting a new cell factory makes the list build fresh PictureFlagListCell cells, which
        // redraws the renamed flag's text.
        availableFlagsListView.setCellFactory(new Callback<ListView<PictureFlag>, ListCell<PictureFlag>>() {
            @Override
            public ListCell<PictureFlag> call(ListView<PictureFlag> listView) {
                return new PictureFlagListCell();
            }
        });
        // Returns to the viewing state. Edit stays disabled until a flag is chosen again.
        reset();
    }

    private void newAction() {
        // New flags start with a fixed default name, which startEditAction selects so that typing
        // replaces it.
        PictureFlag newFlag = PictureFlagBuilder.create()
                .name("NEU")
                .build();
        // The flag is held and shown before it is created and added to the list, so
        // startEditAction opens the new flag for editing.
        setCurrentPictureFlag(newFlag);
        appController.create(newFlag);
        availableFlagsListView.getItems().add(newFlag);
        startEditAction();
    }

    private void cancelAction() {
        // drops unsaved typing
        flagNameField.setText(currentPictureFlag.getName());
        saveButton.setDisable(true);
        editButton.setDisable(false);
        cancelButton.setDisable(true);
        flagNameField.setEditable(false);
        flagNameField.setDisable(true);
    }

    /**
     * Enables Save and Cancel and disables Edit, while New and Delete keep their current state.
     * selectAll together with requestFocus lets the first keystroke overwrite the whole name.
     */
    private void startEditAction() {
        saveButton.setDisable(false);
        editButton.setDisable(true);
        cancelButton.setDisable(false);
        flagNameField.setEditable(true);
        flagNameField.setDisable(false);
        flagNameField.selectAll();
        flagNameField.requestFocus();
    }
}
