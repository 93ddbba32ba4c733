/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real Timeline.
 */
package javafx.animation;

public class TimelineBuilder {

    private final Timeline timeline = new Timeline();

    public static TimelineBuilder create() {
        return new TimelineBuilder();
    }

    public TimelineBuilder keyFrames(KeyFrame... keyFrames) {
        timeline.getKeyFrames().setAll(keyFrames);
        return this;
    }

    public Timeline build() {
        return timeline;
    }
}
