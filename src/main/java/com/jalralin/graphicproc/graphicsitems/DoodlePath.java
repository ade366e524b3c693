/*
 * A Path holding one freehand stroke. It records its points, smooths them into quadratic segments
 * through midpoints, and carries its own paint (round joins and caps, width converted from dp to
 * pixels) and its own matrix, which the drawing code applies before rendering the stroke.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.ColorInt;

import java.util.ArrayList;

public class DoodlePath extends Path {

    private Context context;

    private Matrix matrix;

    private int color;
    private float strokeWidth;
    private int alpha;
    private PointF lastPoint;
    private Paint paint;
    private ArrayList<PointF> points;

    public DoodlePath(Context context) {
        this.color = Color.RED;
        this.strokeWidth = 12.0f;
        this.alpha = 0xFF;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.points = new ArrayList<>();
        this.lastPoint = null;
        this.context = context;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is stored in dp and converted to pixels here and in setStrokeWidth: a value of
        // 12 means 12 dp.
        paint.setStrokeWidth(com.jalralin.baseutils.utils.DimensionUtils.dp2px(context, strokeWidth));
        paint.setColor(color);
        paint.setAlpha(alpha);

        matrix = new Matrix();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(com.jalralin.baseutils.utils.DimensionUtils.dp2px(context, this.strokeWidth));
    }

    public void setEraseMode(boolean eraseMode) {
        if (eraseMode) {
            // With a transparent source, MULTIPLY yields zero alpha and zero color, so covered
            // pixels become transparent. Passing false does not undo an earlier true.
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    synchronized public void addPoint(PointF point) {
        // The first point only moves the pen. Each later point adds a curve whose control point is
        // the previous point and whose end is the midpoint: from (0,0) to (10,20), the curve ends
        // at (5,10). A point equal to the previous one is ignored.
        if (points.size() == 0) {
            lastPoint = point;
            moveTo(lastPoint.x, lastPoint.y);
            points.add(point);
        } else {
            float dx = Math.abs(point.x - lastPoint.x);
            float dy = Math.abs(point.y - lastPoint.y);

            if (dx > 0f || dy > 0f) {
                quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2, (point.y + lastPoint.y) / 2);
                points.add(point);
                lastPoint = point;
            }
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public Paint getPaint() {
        return paint;
    }
}
