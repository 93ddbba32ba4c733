/*
 * Runs the preloader on a real JavaFX stage. It shows the splash and checks its title text and
 * progress bar. It then sends a half-way progress notification and a before-start notification,
 * and expects the stage to be hidden after a pause.
 */
package de.jensd.picmodo.preloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.scene.control.ProgressBar;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

public class PicmodoPreloaderTest {

    /**
     * Runs the callable on the FX thread and blocks for its result. An exception thrown in it
     * comes back as ExecutionException, and a stuck FX thread gives TimeoutException after 30
     * seconds.
     */
    static <T> T onFx(java.util.concurrent.Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    @Test
    void splashShowsProgressAndFadesOutBeforeStart() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
        // Without this, hiding the last stage could end the toolkit while the test still posts
        // work to it.
        Platform.setImplicitExit(false);
        final PicmodoPreloader preloader = new PicmodoPreloader();
        final Stage stage = onFx(() -> new Stage());
        onFx(() -> {
            preloader.start(stage);
            return null;
        });
        assertTrue(onFx(() -> stage.isShowing()));
        assertTrue(onFx(() -> stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                .anyMatch(node -> node instanceof Text && "Picmodo".equals(((Text) node).getText()))));
        final ProgressBar progress = onFx(() -> (ProgressBar) stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                .filter(node -> node instanceof ProgressBar).findFirst().get());
        onFx(() -> {
            preloader.handleApplicationNotification(new Preloader.ProgressNotification(0.5));
            return null;
        });
        assertEquals(0.5, onFx(() -> progress.getProgress()), 0.001);
        onFx(() -> {
            preloader.handleStateChangeNotification(new Preloader.StateChangeNotification(Preloader.StateChangeNotification.Type.BEFORE_START));
            return null;
        });
        // Waits 1.5 seconds for the fade-out to finish before checking; a longer fade would make
        // this check fail.
        Thread.sleep(1500);
        assertFalse(onFx(() -> stage.isShowing()));
    }
}
