package de.jensd.picmodo.app.animation;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Transition that plays a timeline on a node. While it runs the node is cached for speed; the
 * node's own cache settings come back when it stops.
 */
public class CachedTimelineTransition extends Transition {

    protected static final Interpolator WEB_EASE = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);
    protected final Node node;
    protected final Timeline timeline;
    private boolean oldCache;
    private CacheHint oldCacheHint;
    private boolean cached;

    public CachedTimelineTransition(final Node node, final Timeline timeline) {
        this.node = node;
        this.timeline = timeline;
        // The key frames carry their own easing, so the time runs evenly through them.
        setInterpolator(Interpolator.LINEAR);
        statusProperty().addListener(new ChangeListener<Animation.Status>() {
            @Override
            public void changed(ObservableValue<? extends Animation.Status> ov, Animation.Status oldStatus, Animation.Status newStatus) {
                if (newStatus != Animation.Status.STOPPED) {
                    return;
                }
                timeline.stop();
                if (cached) {
                    node.setCache(oldCache);
                    node.setCacheHint(oldCacheHint);
                    cached = false;
                }
            }
        });
    }

    @Override
    public void play() {
        if (!cached) {
            oldCache = node.isCache();
            oldCacheHint = node.getCacheHint();
            node.setCache(true);
            node.setCacheHint(CacheHint.SPEED);
            cached = true;
        }
        super.play();
    }

    @Override
    protected void interpolate(double frac) {
        // A stopped timeline ignores jumpTo, so it is held paused while the transition runs.
        if (timeline.getStatus() == Animation.Status.STOPPED) {
            timeline.play();
            timeline.pause();
        }
        timeline.jumpTo(Duration.seconds(frac * getCycleDuration().toSeconds()));
    }
}
