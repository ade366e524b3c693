package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The style of one text item as the style panels edit it: text colour and opacity, background
 * (label), border and shadow blur. Each change is written into the item's TextStyle and told to
 * the listeners (property names "text", "background", "border", "blur"); the index is the part
 * changed last (0 text, 1 background, 2 border, 3 blur).
 */
public class TextStyleState {
    /**
     * Indexed by the part number that changed receives, so the order must stay text, background,
     * border, blur.
     */
    private static final String[] PARTS = {"text", "background", "border", "blur"};
    private final TextStyle style;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private int index;

    public TextStyleState(TextStyle style) {
        this.style = style;
    }

    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public int getIndex() {
        return index;
    }

    public int[] getTextColors() {
        return style.getTextColors();
    }

    public int getOpacity() {
        return style.getAlpha();
    }

    public int getBackgroundType() {
        return style.getLabelType();
    }

    public int[] getBackgroundColors() {
        return style.getLabelColors();
    }

    public int getBorderColor() {
        return style.getBorderColor();
    }

    public float getBorderWidth() {
        return style.getBorderWidth();
    }

    public float getBlur() {
        return style.getShadowBlur();
    }

    public void setTextColor(int color) {
        style.setTextColor(color);
        changed(0);
    }

    public void setOpacity(int alpha) {
        style.setAlpha(alpha);
        changed(0);
    }

    /** A background of one colour (label type 0); type -1 is none. */
    public void setBackgroundColor(int color) {
        // Both label colours are the same, so the background is one flat colour.
        style.setLabelType(0);
        style.setLabelColors(new int[]{color, color});
        changed(1);
    }

    public void clearBackground() {
        // Only the type is reset. The label colours stay, so getBackgroundColors still returns
        // them afterwards.
        style.setLabelType(-1);
        changed(1);
    }

    public void setBorderColor(int color) {
        style.setBorderColor(color);
        changed(2);
    }

    public void setBorderWidth(float width) {
        style.setBorderWidth(width);
        changed(2);
    }

    public void setBlur(float blur) {
        style.setShadowBlur(blur);
        changed(3);
    }

    private void changed(int part) {
        index = part;
        // index is set before firing, so listeners read the new part. With a null old value the
        // event fires on every change, even though the style object is the same each time.
        support.firePropertyChange(PARTS[part], null, style);
    }
}
