package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.utils.StorageUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Thumbnail of a picture. A click selects the picture alone and makes it current, a click with the
 * shortcut key held toggles it in the selection, a double click puts the picture on the clipboard.
 */
public class PictureView extends ImageView {

    private static final Logger LOGGER = Logger.getLogger(PictureView.class.getName());
    private static final String STYLE_CLASS = "picture-view";
    private static final String STYLE_CLASS_SELECTED = "picture-view-selected";
    private final Picture picture;
    private final BooleanProperty selected = new SimpleBooleanProperty(false);

    public PictureView(final Picture picture) {
        this.picture = picture;
        setPreserveRatio(true);
        getStyleClass().add(STYLE_CLASS);
        setImage(loadImage(picture));
        // The property only drives the look; the clicks keep it equal to the selection list.
        selected.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                getStyleClass().remove(STYLE_CLASS_SELECTED);
                if (newValue) {
                    getStyleClass().add(STYLE_CLASS_SELECTED);
                }
            }
        });
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() != MouseButton.PRIMARY) {
                    return;
                }
                if (event.getClickCount() == 1 && event.isShortcutDown()) {
                    toggleSelection();
                } else if (event.getClickCount() == 1) {
                    selectAlone();
                } else if (event.getClickCount() == 2) {
                    AppController.get().addToClipboard(picture);
                }
            }
        });
    }

    public Picture getPicture() {
        return picture;
    }

    public BooleanProperty getSelectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Setting the current picture deselects all views in the browser, but not when the picture is
     * current already, so the other views are deselected here too. The picture is selected before
     * it is made current, so the trash buttons follow its trash state.
     */
    private void selectAlone() {
        AppController appController = AppController.get();
        appController.clearSelectedPictures();
        appController.addSelectedPicture(picture);
        appController.setCurrentPicture(picture);
        for (Node node : getParent().getChildrenUnmodifiable()) {
            if (node instanceof PictureView) {
                ((PictureView) node).setSelected(false);
            }
        }
        setSelected(true);
    }

    private void toggleSelection() {
        AppController appController = AppController.get();
        if (isSelected()) {
            appController.removeSelectedPicture(picture);
        } else {
            appController.addSelectedPicture(picture);
        }
        setSelected(!isSelected());
    }

    /**
     * Uses the thumbnail the picture carries (pictures being imported), else reads the stored
     * file at the default thumbnail width.
     */
    private static Image loadImage(Picture picture) {
        if (picture.getThumbnailImage() != null) {
            return picture.getThumbnailImage();
        }
        AppController appController = AppController.get();
        try {
            return StorageUtils.loadThumbnail(appController.getAbsolutePicturePath(picture).toFile(),
                                              appController.getDefaultThumbnailWidth());
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "can't load thumbnail of " + picture, ex);
            return null;
        }
    }
}
