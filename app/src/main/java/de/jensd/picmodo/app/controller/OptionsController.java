/*
 * Fills the skin menu with three entries, Dark, Light and Caspian, each bound to stylesheets
 * loaded once when the menu is built. Choosing an entry replaces all stylesheets of the primary
 * stage's scene with that entry's list.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.tools.FXTools;
import de.jensd.picmodo.app.tools.Themes;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * FXML Controller class
 */
public class OptionsController implements Initializable {

    @FXML
    private MenuButton skinMenu;
    private AppController appController;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        appController = AppController.get();

        final MenuItem item_DARK = createSkinMenuItem("Dark", Themes.THEME_DARK);
        final MenuItem item_LIGHT = createSkinMenuItem("Light", Themes.THEME_LIGHT);
        final MenuItem item_CASPIAN = createSkinMenuItem("Caspian", Themes.THEME_CASPIAN);

        // Clearing first drops any items declared in the FXML, so the menu holds only these three.
        skinMenu.getItems().clear();
        skinMenu.getItems().addAll(item_DARK, item_LIGHT, item_CASPIAN);

    }

    /**
     * The varargs let one skin combine several CSS files, whose FXTools.loadSkin results are
     * appended in argument order.
     */
    private MenuItem createSkinMenuItem(String label, String... cssFileNames) {

        MenuItem menuItem = new MenuItem(label);
        final ObservableList<String> cssStyles = FXCollections.<String>observableArrayList();
        for (String cssFileName : cssFileNames) {
            cssStyles.addAll(FXTools.loadSkin(cssFileName));
        }
        menuItem.setOnAction(createSkinFormAction(cssStyles));
        return menuItem;
    }

    private EventHandler<ActionEvent> createSkinFormAction(final ObservableList<String> cssStyle) {
        return new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                Scene scene = appController.getPrimaryStage().getScene();
                // Clearing first removes the previous skin's sheets; the same captured list is
                // re-added on every click.
                scene.getStylesheets().clear();
                scene.getStylesheets().addAll(cssStyle);
            }
        };
    }
}
