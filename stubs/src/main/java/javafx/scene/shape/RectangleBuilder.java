/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real Rectangle.
 */
package javafx.scene.shape;

import javafx.scene.effect.Effect;
import javafx.scene.paint.Paint;

public class RectangleBuilder {

    private final Rectangle rectangle = new Rectangle();

    public static RectangleBuilder create() {
        return new RectangleBuilder();
    }

    public RectangleBuilder width(double width) {
        rectangle.setWidth(width);
        return this;
    }

    public RectangleBuilder height(double height) {
        rectangle.setHeight(height);
        return this;
    }

    public RectangleBuilder arcWidth(double arcWidth) {
        rectangle.setArcWidth(arcWidth);
        return this;
    }

    public RectangleBuilder arcHeight(double arcHeight) {
        rectangle.setArcHeight(arcHeight);
        return this;
    }

    public RectangleBuilder style(String style) {
        rectangle.setStyle(style);
        return this;
    }

    public RectangleBuilder stroke(Paint stroke) {
        rectangle.setStroke(stroke);
        return this;
    }

    public RectangleBuilder strokeWidth(double strokeWidth) {
        rectangle.setStrokeWidth(strokeWidth);
        return this;
    }

    public RectangleBuilder effect(Effect effect) {
        rectangle.setEffect(effect);
        return this;
    }

    public Rectangle build() {
        return rectangle;
    }
}
