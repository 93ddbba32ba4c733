/*
 * Stand-in for the JavaFX 2 builder of the same name, which OpenJFX no longer ships. It holds only
 * the members this project calls and builds a real ProgressBar.
 */
package javafx.scene.control;

public class ProgressBarBuilder {

    private final ProgressBar progressBar = new ProgressBar();

    public static ProgressBarBuilder create() {
        return new ProgressBarBuilder();
    }

    public ProgressBarBuilder style(String style) {
        progressBar.setStyle(style);
        return this;
    }

    public ProgressBarBuilder translateY(double translateY) {
        progressBar.setTranslateY(translateY);
        return this;
    }

    public ProgressBarBuilder maxHeight(double maxHeight) {
        progressBar.setMaxHeight(maxHeight);
        return this;
    }

    public ProgressBarBuilder maxWidth(double maxWidth) {
        progressBar.setMaxWidth(maxWidth);
        return this;
    }

    public ProgressBar build() {
        return progressBar;
    }
}
