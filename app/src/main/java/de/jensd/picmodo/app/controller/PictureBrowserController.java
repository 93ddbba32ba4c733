/*
 * Drives a JavaFX picture browser screen: a flow pane of thumbnails and a sliding properties pane
 * that shows and edits the current picture's description, license, categories and flags.
 * initialize wires every control and registers listeners on AppController's observable state. A
 * change to the filtered pictures restarts a background service that rebuilds the thumbnails, and
 * a change to the current picture reloads the form through setCurrentPicture and updateProperties.
 * Edits go only into the controls and two working lists and set a dirty flag; Apply copies them
 * onto the current picture and persists it, while Revert reloads the form. initialize must run
 * first, since it creates the working lists and the service that the other methods use.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.PictureView;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Category;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;
import de.jensd.picmodo.entities.PictureLicense;
import de.jensd.picmodo.exceptions.NonexistentEntityException;

import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;
import javafx.util.Duration;

public class PictureBrowserController implements Initializable {

  @FXML
  private StackPane pictureBrowserPane;
  /**
   * Holds the PictureView thumbnails; the display service replaces all of its children at once.
   */
  @FXML
  private FlowPane picturePane;
  @FXML
  private Label pictureCountLabel;
  /**
   * Its prefWidth and translateX are animated by the timelines and transitions to expand or
   * collapse it.
   */
  @FXML
  private Pane picturePropertiesPane;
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
  private ListView<Category> categoriesListView;
  @FXML
  private ListView<PictureFlag> pictureFlagsListView;
  @FXML
  private TextArea originalPictureField;
  @FXML
  private TextArea storagePictureField;
  /**
   * Its selected state drives isExpanded through a binding made at the end of initialize.
   */
  @FXML
  private ToggleButton switchPropertiesButton;
  @FXML
  private Button selectPicturesButton;
  @FXML
  private Button importPicturesButton;
  @FXML
  private Button editAssignedCategoriesButton;
  @FXML
  private Button deletePictureButton;
  @FXML
  private Button removeFlagButton;
  @FXML
  private Button undeletePictureButton;
  @FXML
  private Button applyChangesButton;
  @FXML
  private Button revertChangesButton;
  /**
   * Offers the app's shared flags; choosing one appends it to the working flag list.
   */
  @FXML
  private ComboBox<PictureFlag> pictureFlagComboBox;

  /**
   * Restarted on every change to the filtered pictures, so at most one thumbnail build is placed
   * at a time.
   */
  private Service displayPicturesService;
  private AppController appController;
  /**
   * Null means the form is cleared; applyChanges writes the form into this object before
   * persisting it.
   */
  private Picture currentPicture;
  /**
   * Uses the default pattern and symbols of the default locale for shot, modification and creation
   * dates.
   */
  private Format dateFormat = new SimpleDateFormat();
  /**
   * Starts true, but the binding in initialize makes it follow the toggle button, which leaves the
   * pane collapsed once initialize ends.
   */
  private SimpleBooleanProperty isExpanded = new SimpleBooleanProperty(true);
  private Timeline timelineIn;
  private Timeline timelineOut;
  /**
   * The expanded width of the properties pane and its collapsed translateX; switchProperties
   * derives 320 (400 - 80) and 250 (400 - 150) from it.
   */
  private final double SWITCH_PANE_WIDTH = 400;
  /**
   * Set by any form edit and cleared whenever the form is reloaded; apply and revert are disabled
   * while it is false.
   */
  private BooleanProperty dirtyProperty = new SimpleBooleanProperty(false);
  /**
   * Working copies shown by the two list views; applyChanges rebuilds the picture's categories and
   * flags from them.
   */
  private ObservableList<Category> categories;
  private ObservableList<PictureFlag> pictureFlags;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    // Fetched first because every listener registered below calls into it.
    appController = AppController.get();

    removeFlagButton.setDisable(true);

    // Nothing later in this class shows or enables the select and import buttons.
    selectPicturesButton.setDisable(true);
    selectPicturesButton.setVisible(false);
    importPicturesButton.setDisable(true);
    importPicturesButton.setVisible(false);

    deletePictureButton.setDisable(true);
    undeletePictureButton.setDisable(true);
    categoriesListView.setDisable(true);
    pictureFlagsListView.setDisable(true);
    pictureFlagComboBox.setDisable(true);
    originalPictureField.setDisable(true);
    storagePictureField.setDisable(true);
    
    // Created before any listener can fire, because updateProperties and clearProperties fill or
    // empty these lists.
    categories = FXCollections.observableArrayList();
    pictureFlags = FXCollections.observableArrayList();
    categoriesListView.setItems(categories);
    pictureFlagsListView.setItems(pictureFlags);

    pictureFlagComboBox.setItems(appController.getPictureFlags());
    pictureFlagComboBox.valueProperty().addListener(new ChangeListener<PictureFlag>() {
      @Override
      public void changed(ObservableValue<? extends PictureFlag> ov, PictureFlag oldFlag, PictureFlag newFlag) {
        // The combo value is never cleared after an add, so picking the same flag again fires no
        // change. Only the list changes; Apply puts its flags on the picture.
        if (newFlag != null && !pictureFlags.contains(newFlag)) {
          pictureFlags.add(newFlag);
          setDirty(true);
        }
      }
    });

    // Removes only the first selected flag, and only from the working list, so the picture keeps
    // it until Apply.
    removeFlagButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        if (pictureFlagsListView.getSelectionModel().getSelectedItem() != null) {
          PictureFlag selectedFlag = pictureFlagsListView.getSelectionModel().getSelectedItems().get(0);
          pictureFlags.remove(selectedFlag);
          setDirty(true);
        }
      }
    });

    // The license detail fields only display the chosen license; the combo listener fills them.
    pictureLicenseNameField.setDisable(true);
    pictureLicenseTypeField.setDisable(true);
    pictureLicenseHolderField.setDisable(true);
    pictureLicenseDescriptionField.setDisable(true);

    pictureLicenseComboBox.setItems(appController.getPictureLicenses());
    // Shows each license by its name in the popup list; the combo's button cell is not set here.
    pictureLicenseComboBox.setCellFactory(new Callback<ListView<PictureLicense>, ListCell<PictureLicense>>() {
      @Override
      public ListCell<PictureLicense> call(ListView<PictureLicense> param) {
        ListCell<PictureLicense> cell = new ListCell<PictureLicense>() {
          @Override
          public void updateItem(PictureLicense item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells get null text so that a reused cell does not keep a stale name.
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
    // Every non-null selection marks the form dirty, including the one made by updateProperties,
    // which therefore clears dirty afterwards.
    pictureLicenseComboBox.valueProperty().addListener(new ChangeListener<PictureLicense>() {
      @Override
      public void changed(ObservableValue<? extends PictureLicense> ov, PictureLicense oldLicense, PictureLicense newLicense) {
        if (newLicense != null) {
          pictureLicenseNameField.setText(newLicense.getName());
          pictureLicenseHolderField.setText(newLicense.getLicenseHolderName());
          pictureLicenseTypeField.setText(newLicense.getLicenseType());
          pictureLicenseDescriptionField.setText(newLicense.getDescription());
          setDirty(true);
        } else {
          pictureLicenseNameField.setText("");
          pictureLicenseHolderField.setText("");
          pictureLicenseTypeField.setText("");
          pictureLicenseDescriptionField.setText("");
        }
      }
    });

    // Stays hidden until setCurrentPicture shows it for users who can write. Its disable state is
    // bound, so it must not be set directly.
    applyChangesButton.setVisible(false);
    applyChangesButton.disableProperty().bind(dirtyProperty.not());
    applyChangesButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        applyChanges();
      }
    });
    revertChangesButton.setVisible(false);
    revertChangesButton.disableProperty().bind(dirtyProperty.not());
    revertChangesButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        revertChanges();

      }
    });
    editAssignedCategoriesButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        editAssignedCategories();
      }
    });
    // Any key press, even one that changes no text, marks the form dirty; setText from
    // updateProperties fires no key event.
    descriptionArea.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent t) {
        setDirty(true);
      }
    });

    // Hidden until setCurrentPicture shows it for users who are not read-only.
    deletePictureButton.setDisable(true);
    deletePictureButton.setVisible(false);
    deletePictureButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        // Acts on the app's selected pictures, not only on currentPicture; updateProperties then
        // reloads the form, which also drops unapplied edits and clears dirty.
        List<Picture> pictures = appController.getSelectedPictures();
        try {
          appController.movePicturesToTrash(pictures);
          updateProperties();
        } catch (NonexistentEntityException ex) {
          // Both catch branches only log, leaving the form as it was before the click.
          Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
          Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });

    undeletePictureButton.setDisable(true);
    undeletePictureButton.setVisible(false);
    undeletePictureButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        // Mirrors the delete handler, taking the selected pictures back out of the trash.
        List<Picture> pictures = appController.getSelectedPictures();
        try {
          appController.removePicturesFromTrash(pictures);
          updateProperties();
        } catch (NonexistentEntityException ex) {
          Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
          Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });

    // Enables delete whenever the selection is non-empty; updateProperties also sets it from the
    // picture's deleted flag, so whichever runs last decides.
    appController.getSelectedPictures().addListener(new ListChangeListener<Picture>() {
      @Override
      public void onChanged(ListChangeListener.Change<? extends Picture> change) {
        deletePictureButton.setDisable(change.getList().isEmpty());
      }
    });

    // Cancel, reset, start in this order: a Service starts only in the READY state, and reset
    // needs a service that is no longer running.
    appController.getFilteredPictures().addListener(new ListChangeListener<Picture>() {
      @Override
      public void onChanged(ListChangeListener.Change<? extends Picture> change) {
        displayPicturesService.cancel();
        displayPicturesService.reset();
        displayPicturesService.start();
      }
    });

    // Every current-picture change, including one to null, reloads the form.
    appController.getCurrentPictureProperty().addListener(new ChangeListener<Picture>() {
      @Override
      public void changed(ObservableValue<? extends Picture> ov, Picture oldPicture, Picture newPicture) {
        setCurrentPicture(newPicture);
      }
    });

    // The filtered-pictures listener reads this field when it fires, so the service must exist
    // before the first change.
    displayPicturesService = new DisplayFilteredPicturesService();
    // Locks the app screen while a build runs and unlocks it when the build stops.
    displayPicturesService.runningProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean newBoolean) {
        appController.lockScreen(newBoolean);
      }
    });
    // Forwards the build's "n / total" progress text to the lock screen.
    displayPicturesService.messageProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> ov, String t, String message) {
        appController.setLockScreenMessage(message);
      }
    });

    // Two auto-reversed cycles move the pane out and back once; timelineIn's keyframe plays it
    // when the slide-in ends.
    Timeline timelineBounce = new Timeline();
    timelineBounce.setCycleCount(2);
    timelineBounce.setAutoReverse(true);
    // The pane's width is read here, once, not each time the bounce is played.
    final KeyValue kv1 = new KeyValue(picturePropertiesPane.translateXProperty(), picturePropertiesPane.getWidth() - 20);
    KeyValue kv2 = new KeyValue(picturePropertiesPane.translateXProperty(), 20);
    KeyFrame kf1 = new KeyFrame(Duration.millis(100), kv1, kv2);
    timelineBounce.getKeyFrames().add(kf1);

    final EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent t) {
        timelineBounce.play();

      }
    };

    // timelineIn expands the pane to 400 wide at translateX 0 over 200 ms; timelineOut shrinks it
    // to 0 wide and moves it 400 to the right.
    timelineIn = new Timeline();
    timelineOut = new Timeline();
    timelineIn.setCycleCount(1);
    timelineIn.setAutoReverse(true);
    KeyValue kvIn1 = new KeyValue(picturePropertiesPane.prefWidthProperty(), SWITCH_PANE_WIDTH);
    KeyValue kvIn2 = new KeyValue(picturePropertiesPane.translateXProperty(), 0);
    KeyFrame kfIn = new KeyFrame(Duration.millis(200), onFinished, kvIn1, kvIn2);
    timelineIn.getKeyFrames().add(kfIn);

    timelineOut.setCycleCount(1);
    timelineOut.setAutoReverse(true);
    KeyValue kvOut1 = new KeyValue(picturePropertiesPane.prefWidthProperty(), 0);
    KeyValue kvOut2 = new KeyValue(picturePropertiesPane.translateXProperty(), SWITCH_PANE_WIDTH);
    KeyFrame kfOut = new KeyFrame(Duration.millis(200), kvOut1, kvOut2);
    timelineOut.getKeyFrames().add(kfOut);

    // Plays the timeline matching each new value of isExpanded, so the toggle button slides the
    // pane.
    isExpanded.addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
        if (newValue) {
          timelineIn.play();
        } else {
          timelineOut.play();
        }
      }
    });

    // Binding fires the change listener with the button's state; setting false afterwards also
    // collapses a button that FXML had selected.
    isExpanded.bind(switchPropertiesButton.selectedProperty());
    switchPropertiesButton.selectedProperty().setValue(Boolean.FALSE);


    // The form starts empty and read-only until a current picture arrives.
    setEditable(false);
    clearProperties();
  }

  public BooleanProperty getDirtyProperty() {
    return dirtyProperty;
  }

  /**
   * A null argument unboxes and throws NullPointerException.
   */
  public void setDirty(Boolean dirty) {
    dirtyProperty.set(dirty);
  }

  public boolean isDirty() {
    return dirtyProperty.get();
  }

  /**
   * Hands the category editor the live working list, the same list Apply copies from, and marks
   * dirty even if nothing gets changed.
   */
  public void editAssignedCategories() {
    appController.getScreens().getCategoriesAssignEditorController().startEdit(categoriesListView.getItems());
    setDirty(true);
  }

  /**
   * Marks the form dirty as soon as the flag editor is shown.
   */
  public void editPictureFlags() {
    appController.showModalMessage(appController.getScreens().getPictureFlagsEditorPane());
    setDirty(true);
  }

  /**
   * Unlike the other editors, showing the license editor does not mark the form dirty.
   */
  public void editPictureLicense() {
    appController.showModalMessage(appController.getScreens().getPictureLicenseEditorPane());
  }

  /**
   * Unmarks every thumbnail, then sets button visibility from the user's rights before reloading
   * the form.
   */
  public void setCurrentPicture(Picture currentPicture) {
    this.currentPicture = currentPicture;
    for (Node picNode : picturePane.getChildren()) {
      if (picNode instanceof PictureView) {
        ((PictureView) picNode).setSelected(false);
      }
    }
    AppUser user = appController.getCurrentUser();

    // With a null picture, updateProperties goes on to clearProperties, which hides these two
    // buttons again.
    applyChangesButton.setVisible(appController.canUserWrite());
    revertChangesButton.setVisible(appController.canUserWrite());

    if (user != null && currentPicture != null) {
      // For a non-null picture, updateProperties then calls setEditable with canUserWrite, which
      // replaces this admin-or-creator result.
      setEditable(user.isAdmin() || currentPicture.getCreationUser().equals(user));
      deletePictureButton.setVisible(!user.isReadonly());
      undeletePictureButton.setVisible(!user.isReadonly());
      editAssignedCategoriesButton.setVisible(!user.isReadonly());
      removeFlagButton.setVisible(!user.isReadonly());
    }
    updateProperties();
  }

  /**
   * Builds two new transitions on each call: if the toggle button is selected, the pane shrinks
   * from 320 wide to 0 and slides right over 0.5 s; otherwise it grows from 0 to 250 over 0.2 s.
   */
  public void switchProperties() {

    final Animation slideOut = new Transition() {
      {
        setCycleDuration(Duration.seconds(0.5));
      }

      @Override
      protected void interpolate(double frac) {
        // At frac 0.5, slideOut gives width 160 and translateX 160; at frac 1, width 0 and x 320.
        double curWidth = (SWITCH_PANE_WIDTH - 80) * (1 - frac);
        double xPos = (SWITCH_PANE_WIDTH - 80) * (frac);
        picturePropertiesPane.setPrefWidth(curWidth);
        picturePropertiesPane.setTranslateX(xPos);
      }
    };

    final Animation slideIn = new Transition() {
      {
        setCycleDuration(Duration.seconds(0.2));
      }

      @Override
      protected void interpolate(double frac) {
        final double PANE_WIDTH = SWITCH_PANE_WIDTH - 150;
        // At frac 0.4, slideIn gives width 100 and translateX 150; at frac 1, width 250 and x 0.
        double curWidth = (PANE_WIDTH * frac);
        double xPos = (PANE_WIDTH * (1 - frac));
        picturePropertiesPane.setPrefWidth(curWidth);
        picturePropertiesPane.setTranslateX(xPos);
      }
    };

    if (slideIn.statusProperty().get() == Animation.Status.STOPPED && slideOut.statusProperty().get() == Animation.Status.STOPPED) {
      if (switchPropertiesButton.isSelected()) {
        slideOut.play();
      } else {
        slideIn.play();
      }
    }
  }

  /**
   * Reloads every field from currentPicture and ends clean, discarding anything typed since the
   * last load.
   */
  private void updateProperties() {
    if (currentPicture != null) {
      setEditable(appController.canUserWrite());
      if (currentPicture.getCreationUser() != null) {
        userNameField.setText(currentPicture.getCreationUser().getFullname());
      }
      // The dates are formatted with the default SimpleDateFormat pattern described at the field.
      shotDateField.setText(dateFormat.format(currentPicture.getShotDate()));
      lastmodifiedDateField.setText(dateFormat.format(currentPicture.getModificationDate()));
      lastmodifiedUserField.setText(currentPicture.getModificationUser().getFullname());
      insertedDateField.setText(dateFormat.format(currentPicture.getCreationDate()));
      // Selecting a license fires the combo listener that fills the license fields, or empties
      // them for no license.
      pictureLicenseComboBox.getSelectionModel().select(currentPicture.getPictureLicense());
      descriptionArea.setText(currentPicture.getDescription());
      originalPictureField.setText(currentPicture.getOriginalPicture());
      deletePictureButton.setDisable(currentPicture.isIsDeleted());
      undeletePictureButton.setDisable(!currentPicture.isIsDeleted());
      // setAll copies the elements into the working lists, so removing or adding items leaves the
      // picture itself unchanged until Apply.
      categories.setAll(currentPicture.getCategories());
      pictureFlags.setAll(currentPicture.getFlags());
      storagePictureField.setText(appController.getAbsolutePicturePath(currentPicture).toString());
      // Must come after the license select and the list updates, because the license listener sets
      // dirty to true.
      setDirty(false);
    } else {
      clearProperties();
    }
  }

  /**
   * Empties every field and both working lists and hides apply and revert; clearing the license
   * selection also takes the listener's empty branch.
   */
  private void clearProperties() {
    setEditable(false);
    setDirty(false);
    applyChangesButton.setVisible(false);
    revertChangesButton.setVisible(false);
    userNameField.setText("");
    shotDateField.setText("");
    lastmodifiedDateField.setText("");
    lastmodifiedUserField.setText("");
    insertedDateField.setText("");
    descriptionArea.setText("");
    originalPictureField.setText("");
    deletePictureButton.setDisable(true);
    undeletePictureButton.setDisable(true);
    categories.clear();
    pictureFlags.clear();
    pictureLicenseComboBox.getSelectionModel().clearSelection();
    pictureLicenseNameField.setText("");
    pictureLicenseHolderField.setText("");
    pictureLicenseTypeField.setText("");
    pictureLicenseDescriptionField.setText("");
    storagePictureField.setText("");
  }

  /**
   * Requires a current picture. The entity is changed in memory before edit is called, so after a
   * failed edit it keeps the form's values while the store keeps the old ones.
   */
  public void applyChanges() {
    currentPicture.setDescription(descriptionArea.getText());
    currentPicture.setPictureLicense(pictureLicenseComboBox.getValue());
    // The list views are the source of truth. Flags and categories are rebuilt from them.
    currentPicture.removeAllFlags();
    for (PictureFlag pictureFlag : pictureFlagsListView.getItems()) {
      currentPicture.addFlag(pictureFlag);
    }
    currentPicture.removeAllCategories();
    for (Category category : categoriesListView.getItems()) {
      currentPicture.addCategory(category);
    }
    try {
      appController.edit(currentPicture);
      // The form stays on the picture the thumbnail holds, which now holds what is stored.
      updateProperties();
    } catch (NonexistentEntityException ex) {
      Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
      return;
    } catch (Exception ex) {
      Logger.getLogger(PictureBrowserController.class.getName()).log(Level.SEVERE, null, ex);
      return;
    }
    // Dirty is cleared only when the edit succeeded, so Apply stays offered after a failure.
    setDirty(false);
  }

  public void revertChanges() {
    // Reloads the form from the current picture, which only Apply changes, so the form's edits
    // are discarded.
    updateProperties();
    setDirty(false);
  }

  /**
   * Only the description, license, categories and flags are copied back by applyChanges; the date
   * and user fields are merely made editable. The picture path fields stay disabled regardless.
   */
  public void setEditable(boolean state) {
    userNameField.setEditable(state);
    shotDateField.setEditable(state);
    lastmodifiedDateField.setEditable(state);
    lastmodifiedUserField.setEditable(state);
    insertedDateField.setEditable(state);
    descriptionArea.setEditable(state);
    descriptionArea.setDisable(!state);
    editAssignedCategoriesButton.setDisable(!state);
    pictureLicenseComboBox.setDisable(!state);
    removeFlagButton.setDisable(!state);
    categoriesListView.setDisable(!state);
    pictureFlagsListView.setDisable(!state);
    pictureFlagComboBox.setDisable(!state);
  }

  /**
   * Builds one PictureView per filtered picture on a background thread, skipping deleted pictures
   * unless the current user is an admin.
   */
  private class DisplayFilteredPicturesService extends Service<ObservableList<PictureView>> {

    @Override
    protected Task<ObservableList<PictureView>> createTask() {
      return new Task<ObservableList<PictureView>>() {
        @Override
        protected ObservableList<PictureView> call() throws Exception {
          // The total counts skipped pictures too: with 10 filtered and 2 deleted, a non-admin
          // build ends at "8 / 10".
          int pictureCount = appController.getFilteredPictures().size();
          final ObservableList<PictureView> views = FXCollections.observableArrayList();
          int iterations = 0;
          for (Picture picture : appController.getFilteredPictures()) {
            // Stops early once cancelled, so a restart during a long build does not wait for the
            // old loop to finish.
            if (isCancelled()) {
              break;
            }
            if (!appController.getCurrentUser().isAdmin() && (picture.isIsDeleted())) {
              continue;
            }
            PictureView view = new PictureView(picture);
            // Binding to the app's thumbnail width resizes every thumbnail together when that
            // width changes.
            view.fitWidthProperty().bind(appController.getThumbnailWidthProperty());
            iterations++;
            updateProgress(iterations, pictureCount);
            updateMessage(iterations + " / " + pictureCount);
            views.add(view);
          }
          // The task runs off the FX thread, so the scene graph is only touched inside runLater. A
          // cancelled run places nothing, as a newer run follows it.
          Platform.runLater(new Runnable() {
            @Override
            public void run() {
              if (isCancelled()) {
                return;
              }
              picturePane.getChildren().setAll(views);
              // The count shows the thumbnails actually placed, which leaves out skipped deleted
              // pictures.
              pictureCountLabel.setText(Integer.toString(picturePane.getChildren().size()));
            }
          });
          // The same list also becomes the service's value once the task succeeds.
          return views;
        }
      };
    }
  }
}
