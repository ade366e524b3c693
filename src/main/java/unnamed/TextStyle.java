/*
 * Holds every style setting of a text item as a Gson object whose fields are saved under the short
 * keys TS_1 to TS_19. Because of those keys, renaming a Java field keeps saved styles readable,
 * but changing a key does not. Most getters and setters pass values straight through. The
 * exceptions are setAlpha, which clamps; setTextColor, which stores one colour twice; and
 * setLabelColors, which copies its array. setDefaultValues resets the look but leaves text, font,
 * style id and offset flag alone. clone returns a copy whose arrays are separate from this one.
 */
package unnamed;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * How a text item looks: its text and font, fill colours (two or more make a gradient at
 * gradientAngle), opacity (0..255), outline, shadow, and the label drawn behind it (labelType -1
 * means no label).
 */
public class TextStyle implements Cloneable {
    @SerializedName("TS_1")
    private String text;
    @SerializedName("TS_2")
    private String font;
    @SerializedName("TS_3")
    private String styleId;
    /**
     * Starts as two equal entries, the same shape setTextColor writes, so a flat colour still has
     * a start and an end colour.
     */
    @SerializedName("TS_4")
    private int[] textColors = new int[]{Color.WHITE, Color.WHITE};
    @SerializedName("TS_5")
    private int gradientAngle;
    /**
     * Only setAlpha clamps this value; Gson writes the field directly, so a saved value is read
     * back unchecked.
     */
    @SerializedName("TS_6")
    private int alpha = 255;
    @SerializedName("TS_7")
    private float borderWidth;
    @SerializedName("TS_8")
    private int borderColor = Color.BLACK;
    @SerializedName("TS_9")
    private float shadowDx;
    @SerializedName("TS_10")
    private float shadowDy;
    @SerializedName("TS_11")
    private float shadowBlur;
    /**
     * TextStyleState sets 0 for a one-colour background and -1 to remove it.
     */
    @SerializedName("TS_12")
    private int labelType = -1;
    /**
     * Null until a label colour is set, and null again after setDefaultValues.
     */
    @SerializedName("TS_13")
    private int[] labelColors;
    @SerializedName("TS_14")
    private int labelAlpha = 255;
    @SerializedName("TS_15")
    private float labelBorderWidth;
    @SerializedName("TS_16")
    private float labelRadius;
    /**
     * Holds two entries, the x and y offsets that setOffsets also writes here.
     */
    @SerializedName("TS_17")
    private float[] labelPadding = new float[]{0f, 0f};
    @SerializedName("TS_18")
    private float padding;
    /**
     * -1 once the label offsets were set by hand; any other value takes the default offsets.
     */
    @SerializedName("TS_19")
    private int offsetFlag;

    /**
     * White text, fully opaque, no outline, shadow or label.
     */
    public void setDefaultValues() {
        // Assigns new arrays instead of filling the old ones, so arrays already handed out by the
        // getters keep their old values.
        textColors = new int[]{Color.WHITE, Color.WHITE};
        gradientAngle = 0;
        alpha = 255;
        borderWidth = 0;
        borderColor = Color.BLACK;
        // The chained assignment sets all three shadow values to 0.
        shadowDx = shadowDy = shadowBlur = 0;
        labelType = -1;
        labelColors = null;
        labelAlpha = 255;
        labelBorderWidth = 0;
        labelRadius = 0;
        labelPadding = new float[]{0f, 0f};
        padding = 0;
    }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getFont() { return font; }

    public void setFont(String font) { this.font = font; }

    public String getStyleId() { return styleId; }

    public void setStyleId(String styleId) { this.styleId = styleId; }

    public int[] getTextColors() { return textColors; }

    public void setTextColors(int[] textColors) { this.textColors = textColors; }

    /**
     * Returns the same array as getTextColors, not a copy, so writing into it changes this style.
     */
    public int[] getColors() { return textColors; }

    /**
     * Returns 0 when there are no colours; otherwise it returns the first entry, the start of any
     * gradient.
     */
    public int getTextColor() { return textColors != null && textColors.length > 0 ? textColors[0] : 0; }

    /**
     * setTextColor(RED) stores {RED, RED}, a gradient from red to red, which draws as a solid
     * fill.
     */
    public void setTextColor(int color) { textColors = new int[]{color, color}; }

    public int getGradientAngle() { return gradientAngle; }

    public void setGradientAngle(int gradientAngle) { this.gradientAngle = gradientAngle; }

    public int getAlpha() { return alpha; }

    /**
     * Clamped to the byte range: 300 becomes 255 and -5 becomes 0.
     */
    public void setAlpha(int alpha) { this.alpha = Math.max(0, Math.min(255, alpha)); }

    public float getBorderWidth() { return borderWidth; }

    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }

    public int getBorderColor() { return borderColor; }

    public void setBorderColor(int borderColor) { this.borderColor = borderColor; }

    public float getShadowDx() { return shadowDx; }

    public void setShadowDx(float shadowDx) { this.shadowDx = shadowDx; }

    public float getShadowDy() { return shadowDy; }

    public void setShadowDy(float shadowDy) { this.shadowDy = shadowDy; }

    public float getShadowBlur() { return shadowBlur; }

    public void setShadowBlur(float shadowBlur) { this.shadowBlur = shadowBlur; }

    public int getLabelType() { return labelType; }

    public void setLabelType(int labelType) { this.labelType = labelType; }

    public int[] getLabelColors() { return labelColors; }

    public void setLabelColors(int[] labelColors) {
        // Keeps a copy, so later edits to the caller's array do not reach this style.
        this.labelColors = labelColors != null ? Arrays.copyOf(labelColors, labelColors.length) : null;
    }

    public int getLabelAlpha() { return labelAlpha; }

    public void setLabelAlpha(int labelAlpha) { this.labelAlpha = labelAlpha; }

    public float getLabelBorderWidth() { return labelBorderWidth; }

    public void setLabelBorderWidth(float labelBorderWidth) { this.labelBorderWidth = labelBorderWidth; }

    public float getLabelRadius() { return labelRadius; }

    public void setLabelRadius(float labelRadius) { this.labelRadius = labelRadius; }

    public float[] getLabelPadding() { return labelPadding; }

    /**
     * Unlike setLabelColors, keeps the caller's array itself.
     */
    public void setLabelPadding(float[] labelPadding) { this.labelPadding = labelPadding; }

    public int getOffsetFlag() { return offsetFlag; }

    public void setOffsetFlag(int offsetFlag) { this.offsetFlag = offsetFlag; }

    /**
     * The label's x and y offsets around the text, in pixels.
     */
    public void setOffsets(float[] offsets) { this.labelPadding = offsets; }

    public float getPadding() { return padding; }

    public void setPadding(float padding) { this.padding = padding; }

    @Override
    public TextStyle clone() {
        try {
            // super.clone copies fields shallowly; strings and numbers need nothing more, but the
            // three arrays are cloned below so that edits to one style do not show in the other.
            TextStyle style = (TextStyle) super.clone();
            style.textColors = textColors != null ? textColors.clone() : null;
            style.labelColors = labelColors != null ? labelColors.clone() : null;
            style.labelPadding = labelPadding != null ? labelPadding.clone() : null;
            return style;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
