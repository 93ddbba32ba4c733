/*
 * Builds a vertical search form from localized labels: an owner check box with a user combo box, a
 * shot date check box over a from/to date grid, a flag list and an execute button. The widgets are
 * only laid out here; the getters hand them to other code, which fills the lists, wires the button
 * and reads the values. CalendarField wraps a DatePicker and turns its LocalDate into a Calendar.
 */
package de.jensd.picmodo.app.controls;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.PictureFlag;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Search form of the sidebar: owner, shot date range and flags, and a button that runs the query.
 * The controller fills the lists and reads the values.
 */
public class PictureSearchPane extends VBox {

    private final CheckBox ownerParams;
    private final ComboBox<AppUser> ownerBox = new ComboBox<>();
    private final CheckBox shotDateParams;
    private final CalendarField shotDateFromField = new CalendarField();
    private final CalendarField shotDateToField = new CalendarField();
    private final ListView<PictureFlag> pictureFlagListView = new ListView<>();
    private final Button executeQueryButton;

    public PictureSearchPane(ResourceBundle bundle) {
        // A spacing of 8 between the stacked children, matching the padding and grid gaps below.
        super(8);
        setPadding(new Insets(8));
        // Every label comes from the bundle; a key it lacks makes getString throw
        // MissingResourceException, so the bundle must hold all search.* keys used here.
        ownerParams = new CheckBox(bundle.getString("search.owner"));
        // Only the button cell is set, so the closed box shows the full name while the drop-down
        // rows keep the box's default cells.
        ownerBox.setButtonCell(new AppUserListCell());
        // MAX_VALUE lets the VBox stretch the box to the full pane width; the execute button gets
        // the same treatment.
        ownerBox.setMaxWidth(Double.MAX_VALUE);
        shotDateParams = new CheckBox(bundle.getString("search.shotdate"));
        GridPane dateGrid = new GridPane();
        dateGrid.setHgap(8);
        dateGrid.setVgap(4);
        dateGrid.addRow(0, new Label(bundle.getString("search.from")), shotDateFromField);
        dateGrid.addRow(1, new Label(bundle.getString("search.to")), shotDateToField);
        pictureFlagListView.setPrefHeight(150);
        executeQueryButton = new Button(bundle.getString("search.execute"));
        executeQueryButton.setMaxWidth(Double.MAX_VALUE);
        // The order of addAll is the top-to-bottom order of the form.
        getChildren().addAll(ownerParams, ownerBox, shotDateParams, dateGrid,
                             new Label(bundle.getString("search.flags")), pictureFlagListView,
                             executeQueryButton);
    }

    public CheckBox getOwnerParams() {
        return ownerParams;
    }

    public ComboBox<AppUser> getOwnerBox() {
        return ownerBox;
    }

    public CheckBox getShotDateParams() {
        return shotDateParams;
    }

    public CalendarField getShotDateFromField() {
        return shotDateFromField;
    }

    public CalendarField getShotDateToField() {
        return shotDateToField;
    }

    public ListView<PictureFlag> getPictureFlagListView() {
        return pictureFlagListView;
    }

    public Button getExecuteQueryButton() {
        return executeQueryButton;
    }

    /**
     * Date field whose value is a Calendar at the start of the chosen day, or null when empty.
     */
    public static class CalendarField extends StackPane {

        private final DatePicker datePicker = new DatePicker();

        public CalendarField() {
            datePicker.setPrefWidth(150);
            getChildren().add(datePicker);
        }

        /**
         * Null when no date is picked, so callers must check before building a date range.
         */
        public Calendar getValue() {
            LocalDate date = datePicker.getValue();
            if (date == null) {
                return null;
            }
            // atStartOfDay in the system default zone gives midnight local time, and
            // GregorianCalendar.from keeps that zone, so the Calendar marks the first instant of
            // the picked day.
            return GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault()));
        }
    }
}
