/*
 * Runs the export dialog: the user picks a target directory, then a background Service passes each
 * clipboard picture to AppController.exportPicture. The progress bar, progress label and cancel
 * button are bound to the service's progress, message and running state, so they appear only
 * during a run. Export stays disabled while the path field is empty. Every press resets and
 * restarts the same service instance. A successful run hides the modal message, and closing the
 * dialog first cancels a running export and then hides it.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.entities.Picture;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.DirectoryChooserBuilder;

/**
 * FXML Controller class
 *
 */
public class ExportController implements Initializable {

    private ResourceBundle resourceBundle;
    private AppController appController;
    /**
     * A single instance is reused for every export, so each start has to follow a reset.
     */
    private ExportClipboardService exportClipboardService;
    @FXML
    private Pane rootPane;
    @FXML
    private Button exportButton;
    @FXML
    private Button closeButton;
    @FXML
    private Button cancelExportButton;
    @FXML
    private Button exportPathButton;
    @FXML
    private TextField exportPathField;
    @FXML
    private TextField exportPostfixField;
    @FXML
    private ProgressBar exportProgress;
    @FXML
    private Label exportProgressLabel;
    @FXML
    private RadioButton allowOverwriteRadioButton;
    @FXML
    private RadioButton extendExistingRadioButton;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        resourceBundle = rb;
        appController = AppController.get();
        exportProgress.setVisible(false);
        exportProgressLabel.setVisible(false);
        // Consuming clicks on the dialog root keeps them from reaching handlers on the nodes
        // beneath it.
        rootPane.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent t) {
                t.consume();
            }
        });
        exportPathButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                // The chooser opens in AppController's last directory and takes its title from the
                // resource bundle.
                DirectoryChooser directoryChooser = DirectoryChooserBuilder.create()
                        .title(resourceBundle.getString("export.pictures.filechooser.title"))
                        .initialDirectory(appController.getLastDirectoryToFile()).build();
                File directory = directoryChooser.showDialog(appController.getPrimaryStage());
                // showDialog returns null when the user cancels, and in that case the earlier path
                // is kept.
                if (directory != null) {
                    exportPathField.setText(directory.getAbsolutePath());
                }
            }
        });
        exportClipboardService = new ExportClipboardService();
        // Once bound, these controls follow the worker: they are visible only while it runs, and
        // they show its fraction done and its "n/size" message.
        exportProgress.progressProperty().bind(exportClipboardService.progressProperty());
        exportProgress.visibleProperty().bind(exportClipboardService.runningProperty());
        exportProgressLabel.visibleProperty().bind(exportClipboardService.runningProperty());
        exportProgressLabel.textProperty().bind(exportClipboardService.messageProperty());
        cancelExportButton.visibleProperty().bind(exportClipboardService.runningProperty());
        cancelExportButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                cancelExport();
            }
        });
        exportButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                // reset returns a finished, failed or cancelled service to READY, which start
                // requires. reset throws IllegalStateException if the service is still running.
                exportClipboardService.reset();
                exportClipboardService.start();
            }
        });
        exportButton.setDisable(true);
        // The button is disabled only while the text is exactly empty; a path of spaces still
        // enables it.
        exportButton.disableProperty().bind(exportPathField.textProperty().isEqualTo(""));
        closeButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                closeDialog();
            }
        });
        // onSucceeded runs on the FX thread and only after a run finishes normally, so a cancelled
        // export leaves the dialog open.
        exportClipboardService.setOnSucceeded(new EventHandler() {

            @Override
            public void handle(Event t) {
                AppController.get().hideModalMessage();
            }
        });
    }

    public void cancelExport() {
        exportClipboardService.cancel();
    }

    public void closeDialog() {
        // Cancelling first lets the background loop stop at its next check before the dialog goes
        // away.
        cancelExport();
        AppController.get().hideModalMessage();
    }

    private class ExportClipboardService extends Service {

        @Override
        protected Task createTask() {
            // A new Task is built on every start, and it reads the form values only when it runs,
            // not when Export is pressed.
            return new Task<Void>() {

                @Override
                protected Void call() throws Exception {
                    String targetDirectory = exportPathField.getText();
                    String postfix = exportPostfixField.getText();
                    boolean allowOverwrite = allowOverwriteRadioButton.isSelected();
                    // Only the radio button for overwriting is read here; the option to extend
                    // existing files is not consulted.
                    List<Picture> picturesToExport = appController.getClipboard();
                    int iterations = 0;
                    int size = picturesToExport.size();
                    for (Picture picture : picturesToExport) {
                        // Cancellation is checked once per picture, so an export already under way
                        // completes before the loop stops.
                        if (isCancelled()) {
                            break;
                        }
                        // The target name is the postfix, an underscore and a 1-based index; for
                        // postfix "trip" the third picture gets "trip_3".
                        appController.exportPicture(picture, targetDirectory,
                                String.format("%s_%d", postfix, iterations + 1),
                                allowOverwrite);
                        ++iterations;
                        // The progress fraction and message advance once per exported picture;
                        // after 3 of 5 they are 0.6 and "3/5".
                        updateProgress(iterations, size);
                        updateMessage(iterations + "/" + size);
                    }
                    return null;
                }
            };
        }
    }
}
