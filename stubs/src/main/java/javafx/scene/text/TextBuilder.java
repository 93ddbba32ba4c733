/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real Text.
 */
package javafx.scene.text;

public class TextBuilder {

    private final Text text = new Text();

    public static TextBuilder create() {
        return new TextBuilder();
    }

    public TextBuilder text(String value) {
        text.setText(value);
        return this;
    }

    public TextBuilder style(String style) {
        text.setStyle(style);
        return this;
    }

    public TextBuilder translateY(double translateY) {
        text.setTranslateY(translateY);
        return this;
    }

    public Text build() {
        return text;
    }
}
