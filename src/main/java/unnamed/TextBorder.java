/*
 * Draws the outline and drop shadow of a block of text through its own StaticLayout and
 * stroke-and-fill paint, separate from the text fill. lastStyle holds the border width, shadow
 * offsets, blur and colour last applied to the paint, so draw touches the paint only when they
 * change. setText must run before draw, and after setTextSize or setTypeface, because the layout
 * is built with the paint's current metrics.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextBorder {

    private final String TAG = "TextBorder";

    private final float minThreshold = 0.001f;
    /**
     * Pixel value of 10 dp, used to scale the shadow radius by border width.
     */
    private final float shadowPadding;
    private final TextPaint paint;
    private final TextStyle lastStyle;

    private Context context;
    private StaticLayout layout;
    private TextStyle style;

    public TextBorder(Context context, TextStyle style) {
        this.context = context;
        this.paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.style = style;
        this.lastStyle = new TextStyle();
        this.shadowPadding = TextMeasure.getDefaultPadding(context);
    }

    /**
     * Adds the border width to the widest line so the stroke does not push text past the layout
     * width and cause wrapping.
     */
    private int measureWidth(TextPaint paint, String text) {
        return Math.round(TextMeasure.measureMaxLineWidth(paint, text) + style.getBorderWidth());
    }

    private StaticLayout createLayout(String text, Layout.Alignment alignment) {
        return new StaticLayout(text, paint, measureWidth(paint, text), alignment, 1.0f, 0.0f, true);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
    }

    public void setText(String text, Layout.Alignment alignment) {
        layout = createLayout(text, alignment);
    }

    private float getShadowRadius() {
        // For example, border 4, blur 5 and padding 10 give 4*5/10 + 5 = 7, plus the unit scale of
        // 1, for a radius of 8.
        float radius = style.getBorderWidth() * style.getShadowBlur() / shadowPadding + style.getShadowBlur();
        return radius + TextMeasure.getUnitScale();
    }

    private void updateShadow() {
        float radius = getShadowRadius();
        int shadowColor = Color.argb(100, 0, 0, 0);
        // Negative offsets also count as at or below the threshold here, so a shadow with only
        // negative offsets and no blur is cleared.
        if (style.getShadowDx() <= minThreshold && style.getShadowDy() <= minThreshold &&
                style.getShadowBlur() <= minThreshold) {
            paint.clearShadowLayer();
            return;
        }
        paint.setShadowLayer(radius, style.getShadowDx(), style.getShadowDy(), shadowColor);
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn when both border width and blur are negligible.
        if (style.getBorderWidth() <= minThreshold && style.getShadowBlur() <= minThreshold) {
            return;
        }
        if (Math.abs(style.getBorderWidth() - lastStyle.getBorderWidth()) > minThreshold ||
                Math.abs(style.getShadowDx() -lastStyle.getShadowDx()) > minThreshold ||
                Math.abs(style.getShadowDy() - lastStyle.getShadowDy()) > minThreshold ||
                Math.abs(style.getShadowBlur() - lastStyle.getShadowBlur()) > minThreshold) {
            if (Math.abs(style.getBorderWidth() - lastStyle.getBorderWidth()) > minThreshold) {
                paint.setStrokeWidth(style.getBorderWidth());
            }
            updateShadow();
            lastStyle.setBorderWidth(style.getBorderWidth());
            lastStyle.setShadowDx(style.getShadowDx());
            lastStyle.setShadowDy(style.getShadowDy());
            lastStyle.setShadowBlur(style.getShadowBlur());
        }
        if (style.getBorderColor() != lastStyle.getBorderColor()) {
            paint.setColor(style.getBorderColor());
            lastStyle.setBorderColor(style.getBorderColor());
        }
        // A border width of 0 or less paints the glyphs transparent; otherwise the border colour
        // is reapplied on every draw, regardless of the cached check above.
        if (style.getBorderWidth() <= 0.0f) {
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(style.getBorderColor());
        }
        layout.draw(canvas);
    }
}
