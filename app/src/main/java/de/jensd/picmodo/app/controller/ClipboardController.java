/*
 * Mirrors the application clipboard into a pane of PictureView thumbnails and keeps the clear,
 * remove and export buttons enabled only when they can act. initialize subscribes to the clipboard
 * list held by AppController. Each added picture gets a view bound to the shared thumbnail width,
 * and each removed picture loses its matching view. A listener on the pane's children and one on
 * each view's selection both call updateButtonStates. The clear and remove actions change only the
 * clipboard through AppController, and the pane follows through the clipboard listener.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.PictureView;
import de.jensd.picmodo.entities.Picture;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;

public class ClipboardController implements Initializable {

    @FXML
    private Pane picturePane;
    @FXML
    private Button clearClipboardButton;
    @FXML
    private Button removeFromClipboardButton;
    @FXML
    private Button exportClipboardButton;
    private ResourceBundle resourceBundle;
    private AppController appController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        resourceBundle = rb;
        appController = AppController.get();

        // Every pane change starts here, so the pane must only be altered from this listener.
        appController.getClipboard().addListener(new ListChangeListener<Picture>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Picture> change) {
                // A Change can carry several sub-changes, and each one is only readable after
                // next() moves to it.
                while (change.next()) {
                    if (change.wasAdded()) {
                        List<? extends Picture> subList = change.getAddedSubList();
                        // Each added picture gets its own view, appended to the end of the pane
                        // rather than at the index the change reports.
                        for (Picture picture : subList) {
                            PictureView view = new PictureView(picture);
                            // Binding to the shared width property lets every thumbnail resize
                            // together when that width changes.
                            view.fitWidthProperty().bind(appController.getThumbnailWidthProperty());
                            // Selecting a view does not change the children list, so this listener
                            // is what re-checks whether the remove button may be enabled.
                            view.getSelectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                                    updateButtonStates();
                                }
                            });
                            picturePane.getChildren().add(view);
                        }
                    } else if (change.wasRemoved()) {
                        List<? extends Picture> removed = change.getRemoved();
                        for (Picture picture : removed) {
                            // Views are matched to removed pictures by Picture.equals, not by
                            // position in the list.
                            ObservableList<Node> list = picturePane.getChildren();
                            for (int i = 0; i < list.size(); i++) {
                                // The cast requires every child of picturePane to be a
                                // PictureView; any other node would throw a ClassCastException.
                                PictureView view = (PictureView) picturePane.getChildren().get(i);
                                Picture viewPic = view.getPicture();
                                if (picture.equals(viewPic)) {
                                    picturePane.getChildren().remove(view);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Fires on both additions and removals of views, so the button states follow every
        // clipboard change without a second check in the clipboard listener.
        picturePane.getChildren().addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Node> change) {
                updateButtonStates();
            }
        });
        // Sets the starting button states before any list change has arrived.
        updateButtonStates();
    }

    /**
     * Clear and export need a non-empty clipboard, and remove also needs a selected view. For
     * example, two pictures with none selected enable clear and export but disable remove.
     */
    private void updateButtonStates() {
        clearClipboardButton.setDisable(appController.isClipboardEmpty());
        removeFromClipboardButton.setDisable(appController.isClipboardEmpty() || !isAPictureSelected());
        exportClipboardButton.setDisable(appController.isClipboardEmpty());
    }

    /**
     * Returns at the first selected view it finds, and returns false when the pane is empty.
     */
    private boolean isAPictureSelected() {
        ObservableList<Node> list = picturePane.getChildren();
        for (int i = 0; i < list.size(); i++) {
            PictureView view = (PictureView) picturePane.getChildren().get(i);
            if (view.isSelected() == true) {
                return true;
            }
        }
        return false;
    }

    @FXML
    public void clearClipboardAction() {
        appController.clearClipboard();
    }

    @FXML
    public void removeFromClipboardAction() {
        // Selected pictures are collected first and passed in one call, so the pane is not changed
        // while this loop walks it; the views disappear afterwards through the clipboard listener.
        ObservableList<Node> list = picturePane.getChildren();
        List<Picture> toBeRemoved = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PictureView view = (PictureView) picturePane.getChildren().get(i);
            if (view.isSelected() == true) {
                toBeRemoved.add(view.getPicture());
            }
        }
        appController.removeFromClipboard(toBeRemoved);
    }

    @FXML
    public void exportClipboardAction() {
        // The export dialog node comes from AppController and is shown modally; ExportController
        // hides it again.
        Node messagePane = AppController.get().getExportNode();
        AppController.get().showModalMessage(messagePane);
    }
}
