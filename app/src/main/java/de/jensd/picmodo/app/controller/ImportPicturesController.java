/*
 * Stages picture files for import and stores them as Picture entities with properties taken from
 * the form. The user picks files, and every change to pictureFilesToImport restarts a display
 * service. That service rebuilds picturesToImport from the whole file list, adding a thumbnail and
 * an Exif shot date to each picture, and shows the pictures as views. The import service then
 * stamps each staged picture with the current user, the dates, the description, the categories,
 * the flags and the license before passing it to AppController.create. Both services lock the
 * screen while they run and forward their messages to it. Because the work runs on background
 * threads, button and pane changes go through Platform.runLater.
 */
package de.jensd.picmodo.app.controller;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.PictureView;
import de.jensd.picmodo.builder.PictureBuilder;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.FileChooserBuilder;
import javafx.util.Callback;

/**
 * FXML Controller class
 *
 */
public class ImportPicturesController implements Initializable {

    private ResourceBundle resourceBundle;
    @FXML
    private Label picturesLabel;
    @FXML
    private StackPane pictureBrowserPane;
    @FXML
    private BorderPane pictureBrowserBasePane;
    @FXML
    private FlowPane picturePane;
    @FXML
    private Label pictureCountLabel;
    @FXML
    private ToggleButton switchPropertiesButton;
    @FXML
    private Button selectPicturesButton;
    @FXML
    private Button importPicturesButton;
    @FXML
    private Pane picturePropertiesPane;
    @FXML
    private ComboBox<PictureLicense> pictureLicenseComboBox;
    @FXML
    private TextField pictureLicenseNameField;
    @FXML
    private TextField pictureLicenseTypeField;
    @FXML
    private TextField pictureLicenseHolderField;
    @FXML
    private TextArea pictureLicenseDescriptionField;
    @FXML
    private TextField userNameField;
    @FXML
    private TextField shotDateField;
    @FXML
    private TextField lastmodifiedDateField;
    @FXML
    private TextField lastmodifiedUserField;
    @FXML
    private TextField insertedDateField;
    @FXML
    private TextArea descriptionArea;
    @FXML
    private ListView<Category> categoriesListView;
    @FXML
    private ListView<PictureFlag> pictureFlagsListView;
    @FXML
    private Button editAssignedCategoriesButton;
    @FXML
    private ComboBox<PictureFlag> pictureFlagComboBox;
    @FXML
    private Button removeFlagButton;
    @FXML
    private Button editPictureLicenseButton;
    @FXML
    private Button deletePictureButton;
    @FXML
    private Button undeletePictureButton;
    @FXML
    private Button applyChangesButton;
    @FXML
    private Button revertChangesButton;
    /**
     * Rebuilt by the display task on every run and walked by the import task.
     */
    private ObservableList<Picture> picturesToImport;
    /**
     * Accumulates files across every chooser use until a successful import clears it.
     */
    private ObservableList<File> pictureFilesToImport;
    private AppController appController;
    private Service displayPicturesService;
    private Service importPicturesService;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        resourceBundle = rb;
        appController = AppController.get();
        // At the start only selecting files is possible, and the count label and properties toggle
        // stay hidden.
        importPicturesButton.setDisable(true);
        selectPicturesButton.setDisable(false);
        picturesLabel.setVisible(false);
        pictureCountLabel.setVisible(false);
        switchPropertiesButton.setVisible(false);

        // The buttons that act on a single stored picture are hidden and disabled on this form.
        deletePictureButton.setDisable(true);
        deletePictureButton.setVisible(false);
        undeletePictureButton.setDisable(true);
        undeletePictureButton.setVisible(false);
        applyChangesButton.setDisable(true);
        applyChangesButton.setVisible(false);
        revertChangesButton.setDisable(true);
        revertChangesButton.setVisible(false);
        editAssignedCategoriesButton.setDisable(false);

        // The license fields are shown read-only and are filled only from the license combo box.
        pictureLicenseNameField.setDisable(true);
        pictureLicenseTypeField.setDisable(true);
        pictureLicenseHolderField.setDisable(true);
        pictureLicenseDescriptionField.setDisable(true);

        picturesToImport = FXCollections.observableArrayList();
        pictureFilesToImport = FXCollections.observableArrayList();
        pictureLicenseComboBox.setItems(appController.getPictureLicenses());
        // Cells show the license name, and an empty cell clears its text so a reused cell does not
        // keep stale text.
        pictureLicenseComboBox.setCellFactory(new Callback<ListView<PictureLicense>, ListCell<PictureLicense>>() {

            @Override
            public ListCell<PictureLicense> call(ListView<PictureLicense> param) {
                ListCell<PictureLicense> cell = new ListCell<PictureLicense>() {

                    @Override
                    public void updateItem(PictureLicense item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(item.getName());
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        });
        // Copies the chosen license into the read-only fields. The getters are called without a
        // null check, so this relies on the value never becoming null.
        pictureLicenseComboBox.valueProperty().addListener(new ChangeListener<PictureLicense>() {

            @Override
            public void changed(ObservableValue<? extends PictureLicense> ov, PictureLicense oldLicense, PictureLicense newLicense) {
                pictureLicenseNameField.setText(newLicense.getName());
                pictureLicenseHolderField.setText(newLicense.getLicenseHolderName());
                pictureLicenseTypeField.setText(newLicense.getLicenseType());
                pictureLicenseDescriptionField.setText(newLicense.getDescription());
            }
        });
        // Flags picked here go onto every imported picture, like the categories.
        pictureFlagComboBox.setItems(appController.getPictureFlags());
        pictureFlagComboBox.valueProperty().addListener(new ChangeListener<PictureFlag>() {

            @Override
            public void changed(ObservableValue<? extends PictureFlag> ov, PictureFlag oldFlag, PictureFlag newFlag) {
                // Ignores null, which appears when the picker is cleared, and duplicates, so each
                // flag is listed at most once.
                if (newFlag != null && !pictureFlagsListView.getItems().contains(newFlag)) {
                    pictureFlagsListView.getItems().add(newFlag);
                }
            }
        });
        removeFlagButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                // Removes all selected flags in one call.
                pictureFlagsListView.getItems().removeAll(pictureFlagsListView.getSelectionModel().getSelectedItems());
            }
        });
        editAssignedCategoriesButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                // Hands the editor the list view's own items list, which is the same list
                // addProperties reads at import time.
                appController.getScreens().getCategoriesAssignEditorController().startEdit(categoriesListView.getItems());
            }
        });
        selectPicturesButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                ImportPicturesController.this.loadPictures();
            }
        });
        importPicturesButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                ImportPicturesController.this.importPictures();
            }
        });
        displayPicturesService = new DisplayLoadedPicturesService();
        // The screen is locked when the service starts running and unlocked when it stops, whether
        // it succeeded, failed or was cancelled.
        displayPicturesService.runningProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean newBoolean) {
                appController.lockScreen(newBoolean);
            }
        });
        displayPicturesService.messageProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String message) {
                appController.setLockScreenMessage(message);
            }
        });
        importPicturesService = new ImportPicturesService();
        importPicturesService.runningProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean newBoolean) {
                appController.lockScreen(newBoolean);
            }
        });
        importPicturesService.messageProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String message) {
                appController.setLockScreenMessage(message);
            }
        });
        // After a successful import the chosen files, the staged pictures and their views are
        // dropped, so the count label shows 0.
        importPicturesService.setOnSucceeded(new EventHandler() {

            @Override
            public void handle(Event t) {
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing a non-empty file list fires its listener, so the display
                        // service restarts and runs over the empty list.
                        pictureFilesToImport.clear();
                        picturesToImport.clear();
                        picturePane.getChildren().clear();
                        pictureCountLabel.setText(Integer.toString(picturePane.getChildren().size()));
                    }
                });
            }
        });
        // Any change, including adding more files, cancels a running display and restarts it over
        // the whole list, so files chosen earlier are loaded again.
        pictureFilesToImport.addListener(new ListChangeListener<File>() {

            @Override
            public void onChanged(ListChangeListener.Change<? extends File> change) {
                // cancel followed by reset brings the service back to READY even if it was
                // mid-run, which start requires.
                displayPicturesService.cancel();
                displayPicturesService.reset();
                displayPicturesService.start();
            }
        });
    }

    @FXML
    public void loadPictures() {
        Logger.getLogger(ImportPicturesController.class.getName()).log(Level.INFO, "Load Pictures: Attempt to load Pictures");
        ExtensionFilter jpgExtFilter = new ExtensionFilter("JPG files (*.jpg)", "*.jpg");
        ExtensionFilter pngExtFilter = new ExtensionFilter("PNGfiles (*.png)", "*.png");
        ExtensionFilter gifExtFilter = new ExtensionFilter("GIF files (*.gif)", "*.gif");
        // The chooser starts in AppController's last directory and offers one filter each for jpg,
        // png and gif.
        FileChooser fileChooser = FileChooserBuilder.create().title(resourceBundle.getString("import.pictures.filechooser.title"))
                .extensionFilters(jpgExtFilter, pngExtFilter, gifExtFilter)
                .initialDirectory(appController.getLastDirectoryToFile())
                .build();
        List<File> selectedFiles = fileChooser.showOpenMultipleDialog(appController.getPrimaryStage());
        // null when the dialog was cancelled
        if (selectedFiles != null) {
            // A single addAll fires one change event, so the display service restarts once per
            // chooser use.
            pictureFilesToImport.addAll(selectedFiles);
        }
    }

    public void importPictures() {
        // Stops any running import and makes the service READY again before starting.
        importPicturesService.cancel();
        importPicturesService.reset();
        importPicturesService.start();
    }

    private class ImportPicturesService extends Service {

        @Override
        protected Task createTask() {
            return new Task<Void>() {

                @Override
                protected Void call() throws Exception {
                    updateMessage("Starte Import.");
                    Logger.getLogger(ImportPicturesController.class.getName()).log(Level.INFO, "Import Pictures: Attempt to import Pictures");
                    // During the import, selecting is disabled while the import button is left as
                    // it was.
                    disableButtons(true, false);
                    int iterations = 0;
                    // The count is fixed before the loop; after the 2nd of 4 pictures the progress
                    // is 0.5.
                    int pictureCount = picturesToImport.size();
                    for (Picture picture : picturesToImport) {
                        // addProperties reads the form controls from the task's thread.
                        addProperties(picture);
                        appController.create(picture);
                        ++iterations;
                        updateProgress(iterations, pictureCount);
                        updateMessage(iterations + " von " + pictureCount + " wird importiert.");
                    }
                    updateMessage("Fertig!");
                    // When the import finishes, selecting is enabled again and importing is
                    // disabled.
                    disableButtons(false, true);
                    Logger.getLogger(ImportPicturesController.class.getName()).log(Level.INFO, "Import Pictures: done.");
                    return null;
                }
            };
        }
    }

    /**
     * The tasks call this off the FX thread, so the buttons change in runLater.
     */
    private void disableButtons(final boolean selectDisabled, final boolean importDisabled) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                selectPicturesButton.setDisable(selectDisabled);
                importPicturesButton.setDisable(importDisabled);
            }
        });
    }

    /**
     * Null pictures are skipped. The picture's categories and flags are replaced, not merged, so
     * every picture gets the form's current lists. The creation and modification dates are set to
     * the current time.
     */
    private void addProperties(Picture picture) {
        if (picture != null) {
            picture.setCreationUser(appController.getCurrentUser());
            picture.setModificationUser(appController.getCurrentUser());
            picture.setCreationDate(new Date());
            picture.setModificationDate(new Date());
            picture.setDescription(descriptionArea.getText());
            picture.removeAllCategories();
            for (Category category : categoriesListView.getItems()) {
                picture.addCategory(category);
            }
            picture.removeAllFlags();
            for (PictureFlag pictureFlag : pictureFlagsListView.getItems()) {
                picture.addFlag(pictureFlag);
            }
            // The license is whatever the combo box holds, which is null when none was chosen.
            picture.setPictureLicense(pictureLicenseComboBox.getValue());
        }
    }

    /**
     * Keeps on the form only the categories and flags still stored, so none deleted under Admin
     * goes onto the next imported picture. The flag picker is emptied before a deleted flag leaves
     * its items, as it would otherwise move on to the next flag and add that one to the list.
     */
    public void retainStoredCategoriesAndFlags() {
        // retainAll compares by equals against the lists of stored entities.
        categoriesListView.getItems().retainAll(appController.findCategoryEntities());
        pictureFlagsListView.getItems().retainAll(appController.findPictureFlagEntities());
        pictureFlagComboBox.setValue(null);
    }

    /**
     * The task returns the views as its value, but the pane itself is filled through runLater.
     */
    private class DisplayLoadedPicturesService extends Service<ObservableList<PictureView>> {

        @Override
        protected Task<ObservableList<PictureView>> createTask() {
            return new Task<ObservableList<PictureView>>() {

                @Override
                protected ObservableList<PictureView> call() throws Exception {
                    updateMessage("Bilder werden geladen.");
                    // Both buttons stay disabled while files are being loaded.
                    disableButtons(true, true);
                    final ObservableList<PictureView> views = FXCollections.observableArrayList();
                    // Cleared first, so the staged pictures always match the whole current file
                    // list.
                    picturesToImport.clear();
                    if (pictureFilesToImport != null && !pictureFilesToImport.isEmpty()) {
                        for (File file : pictureFilesToImport) {
                            String fileToLoad = file.toURI().toString();
                            try {
                                Logger.getLogger(ImportPicturesController.class.getName()).log(Level.SEVERE, "Creating thumbnail from {0}", fileToLoad);
                                // The thumbnail is scaled to the default width. A requested height
                                // of 0 with preserveRatio true lets the height follow the aspect
                                // ratio, and smoothing is on.
                                Image thumbnail = new Image(fileToLoad, appController.getDefaultThumbnailWidth(), 0, true, true);
                                // Throws for files whose metadata cannot be read; the catch below
                                // skips such a file.
                                Metadata metadata = ImageMetadataReader.readMetadata(file);
                                ExifSubIFDDirectory directory = metadata.getDirectory(ExifSubIFDDirectory.class);
                                // The shot date is the current time when the file has no Exif
                                // SubIFD directory or the directory lacks the original-date tag.
                                Date date = new Date();
                                if (directory != null && directory.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL) != null) {
                                    date = directory.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
                                }
                                // Only the shot date, thumbnail and original path come from the
                                // file; the other values are fixed. addProperties later overwrites
                                // the description and the creation date at import time.
                                Picture picture = PictureBuilder.create().shotDate(date)
                                        .description("This is the description")
                                        .deleted(false)
                                        .origin("Alex Sample")
                                        .creationDate(new Date())
                                        .originalPicture(file.getAbsolutePath())
                                        .pictureFileName("picture.jpg")
                                        .picturePath("2012/05/05")
                                        .thumbnailImage(thumbnail)
                                        .build();
                                updateMessage("Bild " + file.getName() + " wird gelesen.");
                                picturesToImport.add(picture);
                            } catch (Exception ex) {
                                disableButtons(true, true);
                                Logger.getLogger(ImportPicturesController.class.getName()).log(Level.SEVERE, "Can't load " + fileToLoad, ex);
                            }
                        }
                        // The second pass builds the views, and progress is counted against all
                        // loaded pictures.
                        int pictureCount = picturesToImport.size();
                        int iterations = 0;
                        for (Picture picture : picturesToImport) {
                            // Cancellation is checked only in this pass, not while the files are
                            // read.
                            if (isCancelled()) {
                                break;
                            }
                            // Admins see every picture, while other users see only pictures not
                            // marked deleted.
                            if (appController.getCurrentUser().isAdmin() || !picture.isIsDeleted()) {
                                PictureView view = new PictureView(picture);
                                view.fitWidthProperty().bind(appController.getThumbnailWidthProperty());
                                ++iterations;
                                updateProgress(iterations, pictureCount);
                                views.add(view);
                            }
                        }
                    }
                    updateMessage("Fertig!");
                    // The pane is touched on the FX thread, and setAll replaces the earlier views.
                    // This also runs after a cancel breaks the loop, showing the views made so
                    // far.
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            picturePane.getChildren().setAll(views);
                            pictureCountLabel.setText(Integer.toString(picturePane.getChildren().size()));
                        }
                    });
                    // Queued through runLater after the pane update, so the buttons become usable
                    // only once the views are in place.
                    disableButtons(false, false);
                    Logger.getLogger(ImportPicturesController.class.getName()).log(Level.INFO, "Load Pictures: done.");
                    return views;
                }
            };
        }
    }
}
