/*
 * Wires the top bar to AppController. The thumbnail size slider is two-way bound to the shared
 * thumbnail width, and the zoom icons switch style while the slider is dragged. The user label and
 * role icon follow the current user, and the logout button calls AppController's logout.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.AppUser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;

public class TopBarController implements Initializable {

    @FXML
    private Slider thumbnailSizeSlider;
    @FXML
    private ImageView smallZoomImageView;
    @FXML
    private ImageView bigZoomImageView;
    @FXML
    private Label currentUserLabel;
    @FXML
    private Button logoutButton;
    @FXML
    private ImageView roleImageView;
    private ResourceBundle resourceBundle;
    private AppController appController;

    @Override
    public void initialize(URL url, ResourceBundle resources) {
        resourceBundle = resources;
        appController = AppController.get();

        // bindBidirectional first copies the app's width into the slider; after that, either side
        // updates the other.
        thumbnailSizeSlider.valueProperty().bindBidirectional(appController.getThumbnailWidthProperty());
        // valueChanging is true while the thumb is being dragged, giving white icons; once
        // released they turn dark.
        thumbnailSizeSlider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    smallZoomImageView.getStyleClass().setAll("picture-zoom-small-white");
                    bigZoomImageView.getStyleClass().setAll("picture-zoom-big-white");
                } else {
                    smallZoomImageView.getStyleClass().setAll("picture-zoom-small-dark");
                    bigZoomImageView.getStyleClass().setAll("picture-zoom-big-dark");
                }
            }
        });

        // Set once here because the listener below fires only on later changes; the role icon is
        // not styled here.
        currentUserLabel.setText(appController.getCurrentUser() == null ? "" : appController.getCurrentUser().getFullname());
        appController.getCurrentUserProperty().addListener(new ChangeListener<AppUser>() {
            @Override
            public void changed(ObservableValue<? extends AppUser> observable, AppUser oldValue, AppUser newValue) {
                AppUser user = appController.getCurrentUserProperty().get();
                // Cleared first so that a logout, where the user becomes null, leaves an empty
                // label; the role icon keeps its last style in that case.
                currentUserLabel.setText("");
                if (user != null) {
                    currentUserLabel.setText(user.getFullname());
                    roleImageView.getStyleClass().setAll(appController.getRoleStyleName(user.getRoleIndex()));
                }
            }
        });

        logoutButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                appController.logout();
            }
        });

    }
}
