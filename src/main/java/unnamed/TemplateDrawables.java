package unnamed;

/**
 * Default collage template drawable for a grid of a given size. The build ships no template
 * drawables, so every size has none (-1).
 */
public class TemplateDrawables {
    public static final int NO_TEMPLATE = -1;

    /**
     * -1 is at or below zero, so TemplateUtils treats it as a missing template.
     */
    public static int getDefaultDrawableId(int gridSize) {
        return NO_TEMPLATE;
    }
}
