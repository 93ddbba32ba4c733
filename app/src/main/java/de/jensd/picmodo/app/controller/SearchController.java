/*
 * Builds the picture search pane and runs its query in a background JavaFX Service. Pressing the
 * execute button restarts the service. Its task turns the checked owner and shot-date options into
 * a JPA Criteria query, runs the query on a fresh EntityManager and returns distinct pictures.
 * Listeners connect the service's running state to AppController's screen lock and its message to
 * the lock text. A non-null result goes to loadPictures, and then the view switches to the
 * filtered pictures page.
 */
package de.jensd.picmodo.app.controller;

import de.jensd.picmodo.app.AppController;
import de.jensd.picmodo.app.controls.AppUserListCell;
import de.jensd.picmodo.app.controls.PageFactory;
import de.jensd.picmodo.app.controls.PictureFlagListCell;
import de.jensd.picmodo.app.controls.PictureSearchPane;
import de.jensd.picmodo.app.controls.WorkPage;
import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Picture;
import de.jensd.picmodo.entities.PictureFlag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SearchController {

    private AppController appController;
    private PictureSearchPane pictureSearchPane;
    /**
     * The page a successful search switches to.
     */
    private WorkPage filteredPicturesPage;
    private WorkPage defaultPage;
    private SearchPictureService searchPictureService;
    private ResourceBundle resourceBundle;

    public SearchController(ResourceBundle bundle) {
        this.resourceBundle = bundle;
        appController = AppController.get();
        pictureSearchPane = new PictureSearchPane(bundle);
        pictureSearchPane.getExecuteQueryButton().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                executeQuery();
            }
        });
        // The owner choices are the users held by AppController, drawn with AppUserListCell.
        pictureSearchPane.getOwnerBox().setItems(appController.getAppUsers());
        pictureSearchPane.getOwnerBox().setCellFactory(new Callback<ListView<AppUser>, ListCell<AppUser>>() {
            @Override
            public ListCell<AppUser> call(ListView<AppUser> appUser) {
                return new AppUserListCell();
            }
        });
        pictureSearchPane.getPictureFlagListView().setCellFactory(new Callback<ListView<PictureFlag>, ListCell<PictureFlag>>() {
            @Override
            public ListCell<PictureFlag> call(ListView<PictureFlag> flag) {
                return new PictureFlagListCell();
            }
        });
        searchPictureService = new SearchPictureService();
        // JavaFX delivers the value on the FX thread after the task succeeds. The reset() in
        // executeQuery also sets the value back to null, which this listener skips.
        searchPictureService.valueProperty().addListener(new ChangeListener<List<Picture>>() {
            @Override
            public void changed(ObservableValue<? extends List<Picture>> ov, List<Picture> t, List<Picture> pictures) {
                /*
                 * Load pictures from search and switch to filtered pictures page
                 */
                if (pictures != null) {
                    appController.loadPictures(pictures);
                    appController.goToPage(filteredPicturesPage);
                }
            }
        });
        // Running is true from scheduling until the task succeeds, fails or is cancelled. The
        // screen is therefore locked for the whole search and unlocked afterwards.
        searchPictureService.runningProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean newBoolean) {
                appController.lockScreen(newBoolean);
            }
        });
        searchPictureService.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldMessage, String message) {
                appController.setLockScreenMessage(message);
            }
        });
        // Both pages wrap the same picture browser pane and are named by their PageFactory.Pages
        // constants.
        this.filteredPicturesPage = new WorkPage(PageFactory.Pages.PAGE_SHOW_FILTERED_PICTURES.toString(),
                                                appController.getScreens().getPictureBrowserPane());
        this.defaultPage = new WorkPage(PageFactory.Pages.PAGE_DEFAULT.toString(),
                                        appController.getScreens().getPictureBrowserPane());

    }

    public PictureSearchPane getPictureSearchPane() {
        return pictureSearchPane;
    }

    /**
     * start only works from the READY state, and reset throws while a task is scheduled or
     * running. Cancelling first lets reset succeed, so a second click during a search drops the
     * first search and begins a new one.
     */
    private void executeQuery() {
        searchPictureService.cancel();
        searchPictureService.reset();
        searchPictureService.start();
    }

    /**
     * start calls createTask each time, so every search gets a new Task that reads the pane's
     * options as they are at that moment.
     */
    private class SearchPictureService extends Service<List<Picture>> {

        @Override
        protected Task<List<Picture>> createTask() {
            return new Task<List<Picture>>() {
                @Override
                protected List<Picture> call() throws Exception {
                    Logger.getLogger(SearchController.class.getName()).log(Level.INFO, "SearchPictureService: creating Query");
                    // Sets the text shown on the lock screen, through the messageProperty
                    // listener, from a resource bundle key.
                    updateMessage(resourceBundle.getString("mainwindow.label.loadpictures"));
                    // Each search opens its own EntityManager, which is closed once the results
                    // have been read.
                    EntityManager em = appController.getAppJpaController().createEntityManager();
                    CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
                    CriteriaQuery<Picture> criteriaQuery = criteriaBuilder.createQuery(Picture.class);
                    Root<Picture> picture = criteriaQuery.from(Picture.class);
                    // join uses an inner join, so a picture without a creation user never matches,
                    // even when the owner option is off.
                    Join<Picture, AppUser> userJoin = picture.join("creationUser");
                    List<Predicate> predicates = new ArrayList<>();
                    // Owners are compared by user id, not by entity.
                    if (pictureSearchPane.getOwnerParams().isSelected()) {
                        AppUser owner = pictureSearchPane.getOwnerBox().getValue();
                        predicates.add(
                                criteriaBuilder.equal(
                                userJoin.get("id"),
                                owner.getId()));
                    }
                    // Both dates give an inclusive between. Only a from date gives shotDate at or
                    // after it, only a to date gives shotDate at or before it, and no dates add no
                    // date condition.
                    if (pictureSearchPane.getShotDateParams().isSelected()) {
                        Calendar fromCalendar = pictureSearchPane.getShotDateFromField().getValue();
                        Calendar toCalendar = pictureSearchPane.getShotDateToField().getValue();
                        if (fromCalendar != null && toCalendar != null) {
                            predicates.add(
                                    criteriaBuilder.between(
                                    picture.get("shotDate"),
                                    fromCalendar.getTime(), toCalendar.getTime()));
                        } else if (fromCalendar != null) {
                            predicates.add(
                                    criteriaBuilder.greaterThanOrEqualTo(
                                    picture.get("shotDate"),
                                    fromCalendar.getTime()));
                        } else if (toCalendar != null) {
                            predicates.add(
                                    criteriaBuilder.lessThanOrEqualTo(
                                    picture.get("shotDate"),
                                    toCalendar.getTime()));
                        }
                    }
                    Logger.getLogger(SearchController.class.getName()).log(Level.INFO,
                                                                           "SearchPictureService: stating Query {0}",
                                                                           criteriaQuery.toString());
                    // and() with no predicates is a conjunction that is always true. So with
                    // nothing checked, every picture that has a creation user is returned, once
                    // each because of distinct(true).
                    criteriaQuery.select(picture)
                            .where(criteriaBuilder.and(predicates.toArray(new Predicate[0])))
                            .distinct(true);
                    // The query runs on the service's background thread. The FX thread receives
                    // the list through the valueProperty listener.
                    List<Picture> pictures = em.createQuery(criteriaQuery).getResultList();
                    em.close();
                    Logger.getLogger(SearchController.class.getName()).log(Level.INFO,
                                                                           "SearchPictureService: result {0} Pictures.",
                                                                           pictures.size());
                    return pictures;
                }
            };
        }
    }
}
