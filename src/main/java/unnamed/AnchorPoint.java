package unnamed;

import android.graphics.PointF;

/**
 * The middle of one edge of a cell outline: its position, the edge's direction in degrees (0 runs
 * to the right, 90 down) and length. Its touch box is the edge's length along it and TOUCH_SIZE
 * across it.
 */
public class AnchorPoint {
    static final float TOUCH_SIZE = 40f;

    private final PointF position;
    private final float angle;
    private final float length;

    public AnchorPoint(PointF position, float angle, float length) {
        this.position = position;
        this.angle = angle;
        this.length = length;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * The same point as getPosition, since the anchor sits at the middle of the edge.
     */
    public PointF getCenter() {
        return position;
    }

    public float getAngle() {
        return angle;
    }

    public float getSize() {
        return length;
    }

    /**
     * Width and height of the touch box, for an edge that runs mostly across or mostly down.
     */
    public float getWidth() {
        return isHorizontal() ? length : TOUCH_SIZE;
    }

    public float getHeight() {
        return isHorizontal() ? TOUCH_SIZE : length;
    }

    private boolean isHorizontal() {
        // Folds both directions of an edge into 0..180. For example, -170 gives 170, and 190 gives
        // 10; both count as horizontal.
        float a = Math.abs(angle % 180f);
        return a < 45f || a > 135f;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isInvalid() {
        // NaN coordinates, or a length of zero or less, leave no usable touch box.
        return Float.isNaN(position.x) || Float.isNaN(position.y) || length <= 0f;
    }
}
