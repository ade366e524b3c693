package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon outline of a grid cell in canvas pixels, kept as its points as well as a Path,
 * so that it can be inset, hit-tested and given edge anchors.
 */
public class ShapePath extends Path {
    private final float width;
    private final float height;
    private final List<PointF> points = new ArrayList<>();

    public ShapePath(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The first point starts the outline with moveTo and each later one adds a line to it. The
     * outline is left open here; only applyInset closes it.
     */
    public void addPoint(PointF point) {
        points.add(point);
        if (points.size() == 1) {
            moveTo(point.x, point.y);
        } else {
            lineTo(point.x, point.y);
        }
    }

    public List<PointF> getPoints() {
        return points;
    }

    /**
     * No points give an all-zero rect. Starting from the first point, not from an empty rect,
     * keeps the origin out of the bounds.
     */
    public RectF getBounds() {
        RectF bounds = new RectF();
        if (points.isEmpty()) {
            return bounds;
        }
        bounds.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            bounds.union(p.x, p.y);
        }
        return bounds;
    }

    /**
     * Moves every point towards the middle of the bounds, by dx across and dy up or down (a point
     * on the middle line stays), and rebuilds the outline.
     */
    public void applyInset(float dx, float dy) {
        RectF bounds = getBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        for (PointF p : points) {
            // Points change in place, so lists already taken from getPoints see the inset.
            // Example: bounds 0..100 and dx 10 move x 0 to 10 and x 100 to 90, while x 50 stays.
            p.x += p.x < cx ? dx : (p.x > cx ? -dx : 0);
            p.y += p.y < cy ? dy : (p.y > cy ? -dy : 0);
        }
        reset();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                moveTo(p.x, p.y);
            } else {
                lineTo(p.x, p.y);
            }
        }
        close();
    }

    /**
     * Fewer than three points, or no area, make no cell.
     */
    public boolean isDegenerate() {
        RectF bounds = getBounds();
        return points.size() < 3 || bounds.width() <= 0 || bounds.height() <= 0;
    }

    /**
     * Even-odd ray test against the polygon's points.
     */
    public boolean contains(PointF point) {
        boolean inside = false;
        // j trails i by one and starts at the last point, so the last edge joins the last point
        // back to the first.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            // The division cannot be by zero: the first test holds only when a.y and b.y lie on
            // different sides of point.y.
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public List<AnchorPoint> getAnchorPoints() {
        List<AnchorPoint> anchors = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            // The modulo takes the last edge back to the first point. Each anchor sits at its
            // edge's midpoint, with the angle in degrees and the edge's length.
            PointF b = points.get((i + 1) % points.size());
            float angle = (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
            anchors.add(new AnchorPoint(new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f), angle,
                    (float) Math.hypot(b.x - a.x, b.y - a.y)));
        }
        return anchors;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
