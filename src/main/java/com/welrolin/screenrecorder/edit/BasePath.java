/*
 * A Path that builds its own geometry from a stream of touch points, either as a smoothed freehand
 * stroke or as a single shape chosen by the shape type given at construction. In freehand mode
 * every distinct point extends the path. In the shape modes the first point stays as an anchor,
 * and each new point resets the path and redraws the whole shape between the anchor and that
 * point. The points list then holds only the anchor and the latest point. A context must be
 * supplied, through a constructor or init, before setStrokeWidth is called, because the pixel
 * width is derived from it.
 */
package com.welrolin.screenrecorder.edit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class BasePath extends Path {
    protected boolean enabled;
    /**
     * Kept in the unit passed to setStrokeWidth; only the paint gets the converted pixel value.
     * The arrow sizes use this raw value, and the default of 12 reaches the paint only once
     * setStrokeWidth is called.
     */
    protected float strokeWidth = 12.0f;
    /**
     * In freehand mode this holds every accepted point; in shape modes it holds the anchor plus at
     * most the latest point.
     */
    protected ArrayList<PointF> points = new ArrayList();
    /**
     * Last accepted point; a new point identical to it is ignored in every mode.
     */
    protected PointF lastPoint = null;
    protected Matrix matrix;
    protected Context context;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch path for the arrow head, created on first use and reset on every redraw.
     */
    private Path helperPath;
    private int shapeType = 0;

    /**
     * Leaves context and matrix unset until init is called.
     */
    public BasePath() {
    }

    public BasePath(Context context) {
        init(context);
    }

    public BasePath(Context context, int shapeType) {
        this.shapeType = shapeType;
        init(context);
    }

    /**
     * Each call replaces the matrix with a fresh identity matrix.
     */
    public void init(Context context) {
        this.context = context;
        this.matrix = new Matrix();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.paint.setStrokeWidth(AppUtils.dpToPx(this.context, strokeWidth));
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ArrayList<PointF> getPoints() {
        return this.points;
    }

    /**
     * The first point only moves the pen there. Each later point adds a quadratic curve whose
     * control point is the previous point and whose end is the midpoint between the previous and
     * new points, which rounds off corners. For example, with last (0,0) and new (10,4), the curve
     * ends at (5,2), so the stroke always stops half a step short of the latest touch.
     */
    public synchronized void addFreehandPoint(PointF point) {
        if (this.points.size() == 0) {
            this.lastPoint = point;
            moveTo(this.lastPoint.x, this.lastPoint.y);
            this.points.add(point);
            return;
        }
        float dx = Math.abs(point.x - this.lastPoint.x);
        float dy = Math.abs(point.y - this.lastPoint.y);
        if (dx > 0.0f || dy > 0.0f) {
            quadTo(this.lastPoint.x, this.lastPoint.y, (point.x + this.lastPoint.x) / 2.0f, (point.y + this.lastPoint.y) / 2.0f);
            this.points.add(point);
            this.lastPoint = point;
        }
    }

    // shapeType: 1 line, 2 arrow, 3 circle, 4 rectangle, anything else freehand
    public synchronized void addShapePoint(PointF point) {
        // Shape type 0, which the constructors without a type keep, falls through to freehand.
        if (this.shapeType == 1) {
            addLinePoint(point);
        } else if (this.shapeType == 3) {
            addCirclePoint(point);
        } else if (this.shapeType == 2) {
            addArrowPoint(point);
        } else if (this.shapeType == 4) {
            addRectPoint(point);
        } else {
            addFreehandPoint(point);
        }
    }

    /**
     * Each distinct point after the first redraws one straight segment from the anchor to that
     * point.
     */
    private void addLinePoint(PointF point) {
        if (this.points.size() == 0) {
            this.lastPoint = point;
            moveTo(this.lastPoint.x, this.lastPoint.y);
            this.points.add(point);
            return;
        }
        float dx = Math.abs(point.x - this.lastPoint.x);
        float dy = Math.abs(point.y - this.lastPoint.y);
        if (dx > 0.0f || dy > 0.0f) {
            reset();
            PointF start = this.points.get(0);
            moveTo(start.x, start.y);
            // With only the anchor stored there is nothing to trim; otherwise the old end point is
            // dropped so the list stays at two entries.
            if (this.points.size() >= 2) {
                this.points.clear();
                this.points.add(start);
            }
            lineTo(point.x, point.y);
            this.points.add(point);
            this.lastPoint = point;
        }
    }

    /**
     * The anchor and the current point are opposite ends of a diameter. For example, anchor (0,0)
     * and point (6,8) give a diameter of 10, so the radius is 5 and the centre is (3,4).
     */
    private void addCirclePoint(PointF point) {
        if (this.points.size() == 0) {
            this.lastPoint = point;
            moveTo(this.lastPoint.x, this.lastPoint.y);
            this.points.add(point);
            return;
        }
        PointF start = this.points.get(0);
        float dx = Math.abs(point.x - this.lastPoint.x);
        float dy = Math.abs(point.y - this.lastPoint.y);
        if (dx > 0.0f || dy > 0.0f) {
            float diameterX = Math.abs(point.x - start.x);
            float diameterY = Math.abs(point.y - start.y);
            float r = ((float) Math.sqrt((double) ((diameterX * diameterX) + (diameterY * diameterY)))) / 2.0f;
            reset();
            moveTo(start.x, start.y);
            if (this.points.size() >= 2) {
                this.points.clear();
                this.points.add(start);
            }
            addCircle((start.x + point.x) / 2.0f, (start.y + point.y) / 2.0f, r, Path.Direction.CCW);
            this.points.add(point);
            this.lastPoint = point;
        }
    }

    /**
     * Draws the arrow as two filled triangles. The shaft is a thin wedge from the anchor to two
     * points just behind the tip, and the head is a wider triangle with its point at the tip. All
     * sizes scale with strokeWidth.
     */
    private void addArrowPoint(PointF point) {
        if (this.points.size() == 0) {
            this.lastPoint = point;
            moveTo(this.lastPoint.x, this.lastPoint.y);
            this.points.add(point);
            return;
        }
        PointF start = this.points.get(0);
        float dx = Math.abs(point.x - this.lastPoint.x);
        float dy = Math.abs(point.y - this.lastPoint.y);
        float startX = start.x;
        float startY = start.y;
        float endX = point.x;
        float endY = point.y;
        if (dx > 0.0f || dy > 0.0f) {
            reset();
            if (this.points.size() >= 2) {
                this.points.clear();
                this.points.add(start);
            }
            // With strokeWidth 12: L=72, H=36, W=18, giving a shaft angle of atan(0.25), about 14
            // degrees, and a shaft length of sqrt(5184+324)-5, about 69.2.
            double L = (double) (this.strokeWidth * 6.0f);
            double H = L / 2.0d;
            double W = H / 2.0d;
            double arrowAngle = Math.atan(W / L);
            double arrowLength = Math.sqrt((L * L) + ((W * H) / 2.0d)) - 5.0d;
            // The direction from anchor to tip is rotated by plus and minus the angle and scaled
            // to the given length. Subtracting the result from the tip gives points behind it,
            // either side of the shaft.
            double[] arrowP1 = rotateVector((float) ((double) endX - ((double) startX)), (float) ((double) endY - ((double) startY)), arrowAngle, true, arrowLength);
            double[] arrowP2 = rotateVector((float) ((double) endX - ((double) startX)), (float) ((double) endY - ((double) startY)), -arrowAngle, true, arrowLength);
            double shaftOffsetX1 = arrowP1[0];
            double shaftOffsetY1 = arrowP1[1];
            double shaftOffsetX2 = arrowP2[0];
            double shaftOffsetY2 = arrowP2[1];
            moveTo(startX, startY);
            lineTo((float) (endX - shaftOffsetX1), (float) (endY - shaftOffsetY1));
            lineTo((float) (endX - shaftOffsetX2), (float) (endY - shaftOffsetY2));
            close();
            // With strokeWidth 12 the head angle is atan(0.5), about 26.6 degrees, and the head
            // length is sqrt(6480), about 80.5. The head therefore reaches 72 back along the shaft
            // and 36 to each side, which are exactly L and H.
            double headAngle = Math.atan(H / L);
            double headLength = Math.sqrt((H * H) + (L * L));
            double[] headP1 = rotateVector((float) ((double) endX - ((double) startX)), (float) ((double) endY - ((double) startY)), headAngle, true, headLength);
            double[] headP2 = rotateVector((float) ((double) endX - ((double) startX)), (float) ((double) endY - ((double) startY)), -headAngle, true, headLength);
            float headX1 = (float) (((double) endX) - headP1[0]);
            float headY1 = (float) (((double) endY) - headP1[1]);
            float headX2 = (float) (((double) endX) - headP2[0]);
            float headY2 = (float) (((double) endY) - headP2[1]);
            if (this.helperPath == null) {
                this.helperPath = new Path();
            }
            this.helperPath.reset();
            this.helperPath.moveTo(endX, endY);
            this.helperPath.lineTo(headX2, headY2);
            this.helperPath.lineTo(headX1, headY1);
            this.helperPath.close();
            // addPath copies the helper's contour into this path, so reusing the helper on the
            // next move does not alter shapes already added.
            addPath(this.helperPath);
            this.points.add(point);
            this.lastPoint = point;
        }
    }

    /**
     * The anchor and the current point are opposite corners. The branches order the coordinates so
     * addRect always gets left<right and top<bottom, and a zero width or height draws a straight
     * line instead. For example, anchor (10,20) and point (4,30) give addRect(4,20,10,30).
     */
    private void addRectPoint(PointF point) {
        if (this.points.size() == 0) {
            this.lastPoint = point;
            moveTo(this.lastPoint.x, this.lastPoint.y);
            this.points.add(point);
            return;
        }
        float dx = Math.abs(point.x - this.lastPoint.x);
        float dy = Math.abs(point.y - this.lastPoint.y);
        if (dx > 0.0f || dy > 0.0f) {
            reset();
            PointF start = this.points.get(0);
            moveTo(start.x, start.y);
            if (this.points.size() >= 2) {
                this.points.clear();
                this.points.add(start);
            }
            float startX = start.x;
            float startY = start.y;
            float endX = point.x;
            float endY = point.y;
            if (startX < endX) {
                if (startY < endY) {
                    addRect(startX, startY, endX, endY, Path.Direction.CCW);
                } else if (startY == endY) {
                    lineTo(endX, endY);
                } else {
                    addRect(startX, endY, endX, startY, Path.Direction.CCW);
                }
            } else if (startX == endX) {
                lineTo(endX, endY);
            } else if (startY < endY) {
                addRect(endX, startY, startX, endY, Path.Direction.CCW);
            } else if (startY == endY) {
                lineTo(endX, endY);
            } else {
                addRect(endX, endY, startX, startY, Path.Direction.CCW);
            }
            this.points.add(point);
            this.lastPoint = point;
        }
    }

    public int getPointCount() {
        return this.points.size();
    }

    public Paint getPaint() {
        return this.paint;
    }

    public int getShapeType() {
        return this.shapeType;
    }

    /**
     * Rotates the vector by rad radians with the standard 2D rotation and, when doScale is set,
     * rescales it to length scale, returning {x, y}. A zero-length input with doScale divides by
     * zero, giving NaN components.
     */
    public static double[] rotateVector(float vectorX, float vectorY, double rad, boolean doScale, double scale) {
        double vectorXres = (Math.cos(rad) * ((double) vectorX)) - (Math.sin(rad) * ((double) vectorY));
        double vectorYres = (((double) vectorX) * Math.sin(rad)) + (((double) vectorY) * Math.cos(rad));
        if (doScale) {
            double vectorLen = Math.sqrt((vectorXres * vectorXres) + (vectorYres * vectorYres));
            vectorXres = (vectorXres / vectorLen) * scale;
            vectorYres = (vectorYres / vectorLen) * scale;
        }
        double[] res = new double[2];
        res[0] = vectorXres;
        res[1] = vectorYres;
        return res;
    }
}
