/*
 * Shakes a node sideways for half a second by sliding its translateX back and forth between -10
 * and 10, starting and ending at 0, after a 0.1 s delay. The finished timeline is handed to the
 * CachedTimelineTransition superclass.
 */
package de.jensd.picmodo.app.animation;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.TimelineBuilder;
import javafx.scene.Node;
import javafx.util.Duration;

public class ShakeTransition extends CachedTimelineTransition {

  public ShakeTransition(Node node) {
    // There are eleven key frames, 50 ms apart from 0 to 500 ms, alternating -10 and 10 between
    // two zeros, so the node ends where it started.
    super(node, TimelineBuilder.create().keyFrames(
        new KeyFrame(Duration.millis(0), new KeyValue(node.translateXProperty(), 0, WEB_EASE)),
        new KeyFrame(Duration.millis(50), new KeyValue(node.translateXProperty(), -10, WEB_EASE)),
        new KeyFrame(Duration.millis(100), new KeyValue(node.translateXProperty(), 10, WEB_EASE)),
        new KeyFrame(Duration.millis(150), new KeyValue(node.translateXProperty(), -10, WEB_EASE)),
        new KeyFrame(Duration.millis(200), new KeyValue(node.translateXProperty(), 10, WEB_EASE)),
        new KeyFrame(Duration.millis(250), new KeyValue(node.translateXProperty(), -10, WEB_EASE)),
        new KeyFrame(Duration.millis(300), new KeyValue(node.translateXProperty(), 10, WEB_EASE)),
        new KeyFrame(Duration.millis(350), new KeyValue(node.translateXProperty(), -10, WEB_EASE)),
        new KeyFrame(Duration.millis(400), new KeyValue(node.translateXProperty(), 10, WEB_EASE)),
        new KeyFrame(Duration.millis(450), new KeyValue(node.translateXProperty(), -10, WEB_EASE)),
        new KeyFrame(Duration.millis(500), new KeyValue(node.translateXProperty(), 0, WEB_EASE))
    ).build());
    // 0.5 s equals the last key frame at 500 ms, so one cycle covers the whole shake.
    setCycleDuration(Duration.seconds(0.5));
    setDelay(Duration.seconds(0.1));
  }
}
