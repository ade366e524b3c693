package unnamed;

import android.graphics.PointF;

/**
 * The middle of one edge of a cell outline and the edge's direction in degrees (0 runs to the
 * right, 90 down), where a drag handle for that edge is drawn.
 */
public class AnchorPoint {
    private final PointF position;
    private final float angle;

    public AnchorPoint(PointF position, float angle) {
        this.position = position;
        this.angle = angle;
    }

    public PointF getPosition() {
        return position;
    }

    public float getAngle() {
        return angle;
    }
}
