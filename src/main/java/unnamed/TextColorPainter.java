/*
 * Configures a paint it shares with its caller and draws nothing itself, so the caller must call
 * draw before drawing text with that paint. bounds holds four points as x,y pairs at indices 0 to
 * 7. getGradientCoords picks a start and an end point for each multiple of 45 degrees and offsets
 * them by padding.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Sets a solid colour or a linear gradient shader on a shared paint. The shader is rebuilt only
 * when the angle, the text, the colours or the bounds change.
 */
public class TextColorPainter {
    private final String TAG = "TextColor";

    private float[] bounds;
    private final Paint paint;
    private TextStyle style;
    private final float padding;
    private String lastText;
    private int lastAngle;
    private int[] lastColors;
    private float[] lastBounds;

    public TextColorPainter(TextStyle style, Paint paint, float[] bounds, float padding) {
        this.paint = paint;
        this.bounds = bounds;
        this.padding = padding;
        this.style = style;
    }

    /**
     * X values get +padding at indices 0 and 6 and -padding at 2 and 4, while every y gets
     * +padding. For example, angle 0 runs from point 6,7 to point 4,5; any other angle returns
     * null.
     */
    private float[] getGradientCoords(int angle) {
        switch (angle) {
            case 0:
                float[] mRect = bounds;
                return new float[]{mRect[6] + padding, mRect[7] + padding,
                        mRect[4] - padding, mRect[5] + padding};
            case 45:
                float[] mRect2 = bounds;
                return new float[]{mRect2[6] + padding, mRect2[7] + padding,
                        mRect2[2] - padding, mRect2[3] + padding};
            case 90:
                float[] mRect3 = bounds;
                return new float[]{mRect3[4] - padding, mRect3[5] + padding,
                        mRect3[2] - padding, mRect3[3] + padding};
            case 135:
                float[] mRect4 = bounds;
                return new float[]{mRect4[4] - padding, mRect4[5] + padding,
                        mRect4[0] + padding, mRect4[1] + padding};
            case 180:
                float[] mRect5 = bounds;
                return new float[]{mRect5[2] - padding, mRect5[3] + padding,
                        mRect5[0] + padding, mRect5[1] + padding};
            case 225:
                float[] mRect6 = bounds;
                return new float[]{mRect6[2] - padding, mRect6[3] + padding,
                        mRect6[6] + padding, mRect6[7] + padding};
            case 270:
                float[] mRect7 = bounds;
                return new float[]{mRect7[0] + padding, mRect7[1] + padding,
                        mRect7[6] + padding, mRect7[7] + padding};
            case 315:
                float[] mRect8 = bounds;
                return new float[]{mRect8[0] + padding, mRect8[1] + padding,
                        mRect8[4] - padding, mRect8[5] + padding};
            default:
                return null;
        }
    }

    /**
     * A null result leaves the paint with no shader at all, and no solid colour is set in that
     * case.
     */
    private LinearGradient createGradient() {
        float[] c = getGradientCoords(style.getGradientAngle());
        if (c != null) {
            return new LinearGradient(c[0], c[1], c[2], c[3],
                    style.getTextColors(), null, Shader.TileMode.CLAMP);
        }
        return null;
    }

    /**
     * Only the first two colours are compared, so {A, A, B} is treated as solid A.
     */
    private boolean hasGradient(int[] colors){
        return (colors != null && colors.length >= 2 && colors[0] != colors[1]);
    }

    /**
     * Only swaps references; the next draw compares them against the cached values.
     */
    public void update(TextStyle style, float[] bounds) {
        this.style = style;
        this.bounds = bounds;
    }

    public void draw(Canvas canvas) {
        if(style.getGradientAngle()!= lastAngle ||
                !TextUtils.equals(style.getText(),lastText) ||
                !Arrays.equals(style.getTextColors(),lastColors) ||
                !Arrays.equals(bounds,lastBounds)) {
            if(hasGradient(style.getTextColors())) {
                paint.setShader(createGradient());
            } else {
                paint.setShader(null);
                // Requires at least one colour, since the array is indexed directly.
                paint.setColor(style.getTextColors()[0]);
            }
            lastText = style.getText();
            lastAngle = style.getGradientAngle();
            lastColors = style.getTextColors();
            // Bounds are cloned so a caller refilling the same array still registers a change,
            // while lastColors keeps the style's own array reference.
            lastBounds = bounds != null ? bounds.clone() : null;
        }
    }
}
