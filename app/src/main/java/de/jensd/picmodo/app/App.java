/*
 * Starts the JavaFX application: loads the UI text bundle and bundled fonts, builds the main view
 * through AppController, applies the dark theme stylesheets and shows the primary stage over the
 * primary screen's usable area. Progress and state notices go to a preloader around this work, so
 * any attached preloader sees startup move from half done to complete.
 */
package de.jensd.picmodo.app;

import de.jensd.picmodo.app.tools.Themes;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Preloader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class App extends Application {

    @Override
    public void start(final Stage primaryStage) {
        notifyPreloader(new Preloader.StateChangeNotification(Preloader.StateChangeNotification.Type.BEFORE_INIT));
        // Reports 0.5 before the fonts and view are loaded; the 1.0 sent after show() marks the
        // second half as done.
        notifyPreloader(new Preloader.ProgressNotification(0.5));
        ResourceBundle resourceBundle = ResourceBundle.getBundle(AppModel.BUNDLE_NAME);
        // Each loadFont registers the font family with JavaFX so stylesheets can refer to it by
        // name; the size 12 only applies to the returned Font, which is discarded.
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/datelinebold.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Regular.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Light.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-ExtraLight.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Semibold.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Black.ttf"), 12);
        Font.loadFont(getClass().getResourceAsStream("/resources/fonts/SourceCodePro-Bold.ttf"), 12);

        AppController controller = new AppController(primaryStage);

        Pane root = controller.getView();

        // The 1000 by 1000 size is only the scene's starting size, since the stage is then resized
        // to the screen's visual bounds.
        final Scene scene = new Scene(root, 1000, 1000);
        scene.getStylesheets().addAll(Themes.THEME_DARK);
        primaryStage.setTitle(resourceBundle.getString("mainwindow.title"));
        primaryStage.setScene(scene);
        Screen primary = Screen.getPrimary();
        Rectangle2D bounds = primary.getVisualBounds();

        primaryStage.setX(bounds.getMinX());
        primaryStage.setY(bounds.getMinY());
        primaryStage.setWidth(bounds.getWidth());
        primaryStage.setHeight(bounds.getHeight());
        primaryStage.show();
        notifyPreloader(new Preloader.ProgressNotification(1.0));
        notifyPreloader(new Preloader.StateChangeNotification(Preloader.StateChangeNotification.Type.BEFORE_START));

    }

    public static void main(String[] args) {
        launch(args);
    }
}
