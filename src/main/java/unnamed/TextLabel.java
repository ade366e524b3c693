/*
 * Draws a background shape behind text: a four-corner path built from the first eight coords plus
 * offsets chosen by label type. The shape is filled or stroked depending on border width, can
 * carry a linear gradient, and is rounded with a CornerPathEffect. draw rebuilds corners and
 * shader only when coords, label type, text or style id differ from the copies in lastCoords and
 * lastStyle. Alpha, stroke and corner radius are each applied through their own cached checks.
 * coords must hold exactly 10 values, because all ten are compared and the whole array is copied
 * into lastCoords.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import java.util.Arrays;

public class TextLabel {
    private final String TAG = "TextLabel";

    private final float epsilon = 0.001f;
    /**
     * Null until the first draw, which forces a rebuild through hasNullCorners.
     */
    private final PointF[] corners = new PointF[4];
    private final RectF bounds = new RectF();
    private final float[] lastCoords = new float[10];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextStyle lastStyle;
    private final Path path;

    private float scale = 1;
    /**
     * Divisor for the type 3 corner radius. It starts at 0, so setMode needs a non-zero value
     * before a type 3 label is drawn.
     */
    private int mode;
    private float[] coords;
    private TextStyle style;

    public TextLabel(TextStyle style, float[] coords) {
        this.coords = coords;
        this.style = style;
        this.lastStyle = new TextStyle();
        this.path = new Path();
        this.paint.setStyle(Paint.Style.FILL);
    }

    private void updateAlpha() {
        // Type 1 uses half the label alpha with integer division, so 255 becomes 127.
        int alpha = (style.getLabelType() == 1) ? style.getLabelAlpha() / 2 : style.getLabelAlpha();
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    /**
     * Reads corners, so it must run after updateCorners. An angle that is not a multiple of 45
     * leaves the previous shader in place.
     */
    private void updateShader() {
        if(style.getLabelColors() == null) {
            paint.setShader(null);
        } else {
            float[] points = getGradientPoints(style.getGradientAngle());
            if (points != null) {
                paint.setShader(new LinearGradient(points[0], points[1],
                        points[2], points[3], style.getLabelColors(), null, Shader.TileMode.CLAMP));
            }
        }
    }

    private void updatePath() {
        path.reset();
        path.moveTo(corners[0].x, corners[0].y);
        path.lineTo(corners[1].x, corners[1].y);
        path.lineTo(corners[2].x, corners[2].y);
        path.lineTo(corners[3].x, corners[3].y);
        path.close();
    }

    private boolean hasNullCorners() {
        return corners[0] == null || corners[1] == null || corners[2] == null || corners[3] == null;
    }

    private void updateCorners() {
        float[] offsets = computeOffsets(style.getLabelType());
        corners[0] = new PointF(this.coords[0] + offsets[0], this.coords[1] + offsets[1]);
        corners[1] = new PointF(this.coords[2] + offsets[2], this.coords[3] + offsets[3]);
        corners[2] = new PointF(this.coords[4] + offsets[4], this.coords[5] + offsets[5]);
        corners[3] = new PointF(this.coords[6] + offsets[6], this.coords[7] + offsets[7]);
        bounds.set(corners[0].x, corners[0].y, corners[2].x, corners[2].y);
        updatePath();
    }

    /**
     * The parameter receives the label type. Types -1 to 3 move corner 0 by +x,+y, corner 1 by
     * -x,+y, corner 2 by -x,-y and corner 3 by +x,-y. Types 4 and 5 double x for corners 0 and 2,
     * types 6 and 7 add half the scaled stroke width to each, and other types get zeros. For
     * example, padding {6, 4} at scale 2 with type 4 moves corner 0 by 24, 8.
     */
    private float[] computeOffsets(int padding) {
        float xOffset = style.getLabelPadding()[0] * scale;
        float yOffset = style.getLabelPadding()[1] * scale;
        float strokeWidth = style.getLabelBorderWidth() * scale;
        float[] offsets = new float[8];
        switch (padding) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                offsets[0] = xOffset; offsets[1] = yOffset;
                offsets[2] = -xOffset; offsets[3] = yOffset;
                offsets[4] = -xOffset; offsets[5] = -yOffset;
                offsets[6] = xOffset; offsets[7] = -yOffset;
                return offsets;
            case 4:
                offsets[0] = xOffset * 2.0f; offsets[1] = yOffset;
                offsets[2] = -xOffset; offsets[3] = yOffset;
                offsets[4] = -xOffset * 2.0f; offsets[5] = -yOffset;
                offsets[6] = xOffset; offsets[7] = -yOffset;
                return offsets;
            case 5:
                offsets[0] = xOffset * 2.0f; offsets[1] = yOffset;
                offsets[2] = -xOffset; offsets[3] = yOffset;
                offsets[4] = -xOffset * 2.0f; offsets[5] = -yOffset;
                offsets[6] = xOffset; offsets[7] = -yOffset;
                return offsets;
            case 6:
            case 7:
                offsets[0] = xOffset + (strokeWidth / 2.0f); offsets[1] = yOffset + (strokeWidth / 2.0f);
                offsets[2] = -xOffset - (strokeWidth / 2.0f); offsets[3] = yOffset + (strokeWidth / 2.0f);
                offsets[4] = -xOffset - (strokeWidth / 2.0f); offsets[5] = -yOffset - (strokeWidth / 2.0f);
                offsets[6] = xOffset + (strokeWidth / 2.0f); offsets[7] = -yOffset - (strokeWidth / 2.0f);
                return offsets;
            default:
                return new float[8];
        }
    }

    /**
     * Picks start and end corners for each 45-degree step; angle 0 ends at corner 1's x and corner
     * 2's y.
     */
    private float[] getGradientPoints(int angle) {
        switch (angle) {
            case 0: return new float[]{corners[3].x, corners[3].y, corners[1].x, corners[2].y};
            case 45: return new float[]{corners[3].x, corners[3].y, corners[1].x, corners[1].y};
            case 90: return new float[]{corners[2].x, corners[2].y, corners[1].x, corners[1].y};
            case 135: return new float[]{corners[2].x, corners[2].y, corners[0].x, corners[0].y};
            case 180: return new float[]{corners[1].x, corners[1].y, corners[0].x, corners[0].y};
            case 225: return new float[]{corners[1].x, corners[1].y, corners[3].x, corners[3].y};
            case 270: return new float[]{corners[0].x, corners[0].y, corners[3].x, corners[3].y};
            case 315: return new float[]{corners[0].x, corners[0].y, corners[2].x, corners[2].y};
            default: return null;
        }
    }

    private void updateCornerEffect() {
        float radius = style.getLabelRadius();
        // For example, corner 3 lying 40 below corner 0 with mode 2 gives 40/2/2 = 10, while other
        // types scale the style radius. lastStyle stores this computed radius, so the check below
        // compares it with the previous computed value.
        if(style.getLabelType() == 3) {
            // type 3 derives the corner radius from the label height
            radius = ((corners[3].y - corners[0].y) / 2.0f) / mode;
        } else {
            radius *= scale;
        }
        if (Math.abs(radius - lastStyle.getLabelRadius()) > epsilon) {
            // A radius at or below epsilon removes the path effect, leaving sharp corners.
            if (radius > epsilon) {
                paint.setPathEffect(new CornerPathEffect(radius));
            } else {
                paint.setPathEffect(null);
            }
            lastStyle.setLabelRadius(radius);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A scale change alone does not rebuild the corners; draw picks it up at the next rebuild,
     * while the corner radius uses it on every draw.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Only swaps references; draw compares them with its cached copies to decide what to rebuild.
     */
    public void setData(TextStyle style, float[] coords) {
        this.style = style;
        this.coords = coords;
    }

    /**
     * Compares all ten values within epsilon, including the two that updateCorners never reads.
     */
    private boolean coordsUnchanged(){
        return Math.abs(coords[0] - lastCoords[0]) <= epsilon &&
                Math.abs(coords[1] - lastCoords[1]) <= epsilon &&
                Math.abs(coords[2] - lastCoords[2]) <= epsilon &&
                Math.abs(coords[3] - lastCoords[3]) <= epsilon &&
                Math.abs(coords[4] - lastCoords[4]) <= epsilon &&
                Math.abs(coords[5] - lastCoords[5]) <= epsilon &&
                Math.abs(coords[6] - lastCoords[6]) <= epsilon &&
                Math.abs(coords[7] - lastCoords[7]) <= epsilon &&
                Math.abs(coords[8] - lastCoords[8]) <= epsilon &&
                Math.abs(coords[9] - lastCoords[9]) <= epsilon;
    }

    public void draw(Canvas canvas) {
        if (style.getLabelType() == -1) {
            return;
        }
        updateAlpha();
        // The stroke width set here is unscaled, whereas computeOffsets uses the border width
        // times scale.
        if (Math.abs(style.getLabelBorderWidth() - lastStyle.getLabelBorderWidth()) > epsilon) {
            if (style.getLabelBorderWidth() > epsilon) {
                paint.setStrokeWidth(style.getLabelBorderWidth());
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            lastStyle.setLabelBorderWidth(style.getLabelBorderWidth());
        }
        if (hasNullCorners() || !coordsUnchanged() || style.getLabelType() != lastStyle.getLabelType() ||
                !TextUtils.equals(lastStyle.getText(), style.getText()) ||
                !TextUtils.equals(lastStyle.getStyleId(), style.getStyleId())) {
            // Corners come first because updateShader and updateCornerEffect read them.
            updateCorners();
            updateShader();
            lastStyle.setText(style.getText());
            lastStyle.setStyleId(style.getStyleId());
            lastStyle.setLabelType(style.getLabelType());
            lastStyle.setLabelColors(style.getLabelColors());
            System.arraycopy(coords, 0, lastCoords, 0, coords.length);
        }
        // Catches colour-only changes, which the rebuild check above does not test.
        if (!Arrays.equals(lastStyle.getLabelColors(), style.getLabelColors())) {
            updateShader();
            lastStyle.setLabelColors(style.getLabelColors());
        }
        updateCornerEffect();
        canvas.drawPath(path, paint);
    }
}
