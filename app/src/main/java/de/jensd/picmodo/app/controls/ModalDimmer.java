package de.jensd.picmodo.app.controls;

import javafx.animation.FadeTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Layer over the main layout that dims everything behind it and shows one dialog node centred on
 * top. While shown it takes all mouse events, so the page behind cannot be used.
 */
public class ModalDimmer extends StackPane {

    private static final Duration FADE_DURATION = Duration.millis(250);
    private final FadeTransition fade;

    public ModalDimmer() {
        setStyle("-fx-background-color: rgba(0, 0, 0, 0.5);");
        setVisible(false);
        setOpacity(0);
        fade = new FadeTransition(FADE_DURATION, this);
        // Mouse events reaching the dimmer go no further, so nothing behind it reacts.
        addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                event.consume();
            }
        });
    }

    /**
     * Shows the node centred over the dimmed page and fades in. A node that is already shown stays
     * in place; any other node is replaced.
     */
    public void showModalMessage(Node message) {
        fade.stop();
        fade.setOnFinished(null);
        if (message instanceof Region) {
            // Keeps the dialog at its preferred size instead of stretching it over the window.
            ((Region) message).setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        }
        if (getChildren().size() != 1 || getChildren().get(0) != message) {
            getChildren().setAll(message);
        }
        setVisible(true);
        fade.setFromValue(getOpacity());
        fade.setToValue(1);
        fade.play();
    }

    /**
     * Fades out, then removes the shown node and hides the dimmer.
     */
    public void hideModalMessage() {
        fade.stop();
        fade.setFromValue(getOpacity());
        fade.setToValue(0);
        fade.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                getChildren().clear();
                setVisible(false);
            }
        });
        fade.play();
    }
}
