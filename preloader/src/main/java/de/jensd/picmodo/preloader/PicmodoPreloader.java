/*
 * Shows a borderless, transparent splash window while a JavaFX application loads, then fades it
 * out just before the application starts. start registers fonts and builds the scene once, and the
 * progress bar it creates is then written by two notification handlers. Loading progress fills the
 * first half of the bar, and progress the application reports itself fills the second half once
 * loading progress above zero has been seen. The noLoadingProgress flag carries that fact between
 * the two handlers.
 */
package de.jensd.picmodo.preloader;

import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Preloader;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressBarBuilder;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.RectangleBuilder;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBuilder;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class PicmodoPreloader extends Preloader {

    private ProgressBar progressIndicator;
    private Stage       stage;
    private       final double WIDTH             = 500;
    private       final double HEIGHT            = 250;
    /**
     * Stays true until a loading notification reports progress above zero, and from then on
     * application progress is rescaled into the upper half of the bar.
     */
    private boolean noLoadingProgress = true;

    /**
     * Reading any missing bundle or key throws MissingResourceException, so the preloader fails to
     * show. The scene is 100 pixels larger than the rectangle in each direction, leaving 50 on
     * every side of the centred rectangle for its 30-pixel shadow.
     */
    private Scene createPreloaderScene() {
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("properties/PreloaderBundle");
        // Translations move nodes away from the StackPane centre: the bar sits 90 below it, inside
        // the rectangle's 125-pixel half height.
        progressIndicator = ProgressBarBuilder.create()
                .style("-fx-indeterminate-bar-animation-time: 1.0; " +
                        "-fx-progress-color: derive(yellowgreen, -30%); " +
                        "-fx-background-color: derive(yellowgreen, -30%);")
                .translateY(90)
                .maxHeight(10)
                .maxWidth(300)
                .build();


        Text titleText = TextBuilder.create()
                .translateY(-30)
                .text(resourceBundle.getString("preloader.app.name"))
                .style("-fx-font-size: 50pt; -fx-font-weight: bold; " +
                        " -fx-font-family: Dateline; " +
                        " -fx-fill: derive(yellowgreen, -30%); " +
                        " -fx-effect: dropshadow( three-pass-box, derive(#2D2D2D,-10%),14, 0.0, 0, 7);")
                .build();

        Text loadingText = TextBuilder.create()
                .translateY(30)
                .text(resourceBundle.getString("preloader.app.loadmessage"))                .style("-fx-font-size: 24pt; -fx-fill: white;")
                .build();

        Text copyrightText = TextBuilder.create()
                .translateY(110)
                .text("Version: " + resourceBundle.getString("preloader.app.version") + " -- " + resourceBundle.getString("preloader.app.copyright"))
                .style("-fx-font-size: 12pt; -fx-font-weight: bold; -fx-fill: white;")
                .build();


        Rectangle rectangle = RectangleBuilder.create()
                .width(WIDTH)
                .height(HEIGHT)
                .style("-fx-fill: rgba(0, 0, 0, 0.6)")
                .arcWidth(50)
                .arcHeight(50)
                .effect(new DropShadow(BlurType.THREE_PASS_BOX, Color.BLACK, 30, 0.2, 0, 0))
                .build();

        StackPane mainPane = new StackPane();
        mainPane.getChildren().addAll(rectangle, titleText, loadingText, copyrightText, progressIndicator);
        Scene scene = new Scene(mainPane, WIDTH + 100, HEIGHT + 100);
        scene.setFill(Color.TRANSPARENT);
        return scene;

    }
    @Override
    public void start(Stage stage) throws Exception {
        // Fonts are registered before the scene is built so that the Dateline family named in the
        // title style can resolve.
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/datelinebold.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Regular.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Light.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-ExtraLight.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Semibold.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Black.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Bold.ttf"), 12);


        this.stage = stage;
        stage.setScene(createPreloaderScene());
        // The style must be set before show; together with the transparent scene fill, only the
        // rounded rectangle and its shadow appear.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setResizable(false);
        // This matches the scene width.
        stage.setWidth(WIDTH + 100);
        stage.show();
    }
    @Override
    public void handleProgressNotification(ProgressNotification pn) {

        // A progress of exactly 1 is skipped while no positive progress has been seen, so a lone
        // completion does not jump the bar to half. For example, 0.4 sets the bar to 0.2 and
        // clears the flag, and a later 1.0 sets 0.5.
        if (!((pn.getProgress() == 1) && (noLoadingProgress))) {
            progressIndicator.setProgress(pn.getProgress() / 2);
            // An initial 0 leaves the flag set, so application progress would still fill the whole
            // bar unscaled.
            if (pn.getProgress() > 0) {
                noLoadingProgress = false;
            }
        }
    }
    @Override
    public void handleStateChangeNotification(StateChangeNotification evt) {
        if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
            // Fading a window that is not showing has no visible effect, so it is hidden at once.
            if (stage.isShowing()) {
                // The root node is faded, not the stage, and the stage stays open until the finish
                // handler hides it.
                FadeTransition ft = new FadeTransition(Duration.millis(1000), stage.getScene().getRoot());
                ft.setFromValue(1.0);
                ft.setToValue(0.0);

                EventHandler<ActionEvent> eh = new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent t) {
                        stage.hide();
                    }
                };

                ft.setOnFinished(eh);
                ft.play();
            } else {
                stage.hide();
            }
        }
    }
    /**
     * Only progress notifications are handled. Once loading progress was seen, 0.6 maps to 0.5 +
     * 0.3 = 0.8; otherwise the value is used as is.
     */
    public void handleApplicationNotification(PreloaderNotification pn) {
        if (pn instanceof ProgressNotification) {
            double v = ((ProgressNotification) pn).getProgress();
            if (!noLoadingProgress) {
                v = 0.5 + (v / 2.0);
            }
            progressIndicator.setProgress(v);
        }
    }



    public static void main(String[] args) {
        // Launching directly runs this class as an ordinary application, calling start with its
        // own stage.
        launch(args);
    }


}
