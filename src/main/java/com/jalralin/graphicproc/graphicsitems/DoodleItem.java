/*
 * Freehand drawing item built from DoodlePath strokes, each with its own paint and matrix.
 * startPath starts a stroke with the current pen settings, addPoint extends the newest stroke, and
 * undo moves that stroke into undonePaths, which the next startPath clears. draw and drawToBitmap
 * render pathGroups first and then paths, each under its own matrix, and transformPaths moves all
 * of them together.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.ReportUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DoodleItem extends BaseItem {
    private int penColor;
    private float penWidth;

    private boolean eraseMode;
    private List<DoodlePath> paths;
    private List<DoodlePath> undonePaths;
    private List<List<DoodlePath>> pathGroups;

    public DoodleItem(Context context) {
        super(context);
        this.penColor = Color.RED;
        this.penWidth = 12f;
        eraseMode = false;
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        pathGroups = new ArrayList<>();
    }

    /**
     * 开始创建线条
     */
    public void startPath(float x, float y) {
        DoodlePath path = new DoodlePath(context);
        // Starting a stroke discards the strokes taken back by undo.
        undonePaths.clear();

        // moveTo only sets the path start; points stays empty until addPoint is called, and its
        // first call moves to its own point again.
        path.moveTo(x, y);
        path.setColor(this.penColor);
        path.setStrokeWidth(penWidth);
        // setEraseMode acts only when given true, so a normal stroke keeps the color set above.
        path.setEraseMode(this.eraseMode);
        this.paths.add(path);
    }

    /**
     * 获取当前的涂鸦线条实例
     *
     * @return 当前绘图路径对象
     */
    public DoodlePath getCurrentPath() {
        DoodlePath path = null;
        // Null before the first stroke and after every stroke has been undone, so callers must
        // check for it.
        if (paths.size() > 0) {
            path = paths.get(paths.size() - 1);
        }

        return path;
    }

    /**
     * Takes back the last stroke (kept in undonePaths until a new stroke starts). Returns false
     * when there is no stroke.
     */
    public synchronized boolean undo() {
        if (paths.isEmpty()) {
            return false;
        }
        undonePaths.add(paths.remove(paths.size() - 1));
        return true;
    }

    public boolean canUndo() {
        return !paths.isEmpty();
    }

    /**
     * 添加绘图路径点
     *
     * @param point 绘图点坐标
     */
    public synchronized void addPoint(PointF point) {
        // Points that arrive before any startPath are dropped.
        if (getCurrentPath() != null) {
            getCurrentPath().addPoint(point);
        }
    }

    private void drawPath(Canvas canvas, DoodlePath path) {
        ArrayList<PointF> points = path.getPoints();
        Paint p = path.getPaint();
        // The stroke is capped with filled dots of half the stroke width. The end dot goes at the
        // midpoint of the last two points, where the quadratic segments end: (10,10) and (20,30)
        // give (15,20). The paint is shared with the path, so the style is set back to STROKE
        // before drawing the path.
        if (points.size() > 1) {
            // first point
            PointF firstPoint = points.get(0);
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(firstPoint.x, firstPoint.y, p.getStrokeWidth() / 2, p);
            // fill the eve
            PointF lastPoint = points.get(points.size() - 1);
            PointF eveLastPoint = points.get(points.size() - 2);
            canvas.drawCircle((lastPoint.x + eveLastPoint.x) / 2, (lastPoint.y + eveLastPoint.y) / 2, p.getStrokeWidth() / 2, p);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, p);
        } else if (points.size() == 1) {
            PointF firstPoint = points.get(0);
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(firstPoint.x, firstPoint.y, p.getStrokeWidth() / 2, p);
            canvas.drawPath(path, p);
        }
    }

    /**
     * 绘制涂鸦缩放变换
     *
     * @param dx 水平偏移
     * @param dy 垂直偏移
     * @param sx 水平缩放因子
     * @param sy 垂直缩放因子
     * @param px 缩放基点X坐标值
     * @param py 缩放基点Y坐标值
     */
    public void transformPaths(float dx, float dy, float sx, float sy, float px, float py) {
        for (List<DoodlePath> paths : pathGroups) {
            for (DoodlePath p : paths) {
                // The translate comes before the scale, so the offset is scaled as well: with dx
                // 10, sx 2 and px 0, x = 5 becomes 15 and then 30.
                p.getMatrix().postTranslate(dx, dy);
                p.getMatrix().postScale(sx, sy, px, py);
            }
        }

        for (DoodlePath p : paths) {
            p.getMatrix().postTranslate(dx, dy);
            p.getMatrix().postScale(sx, sy, px, py);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        for (List<DoodlePath> paths : pathGroups) {
            for (DoodlePath p : paths) {
                // setMatrix replaces the canvas matrix for each stroke instead of combining with
                // it, and the outer save/restore brings back the canvas's own matrix afterwards.
                canvas.setMatrix(p.getMatrix());
                drawPath(canvas, p);
            }
        }

        for (DoodlePath p : paths) {
            canvas.setMatrix(p.getMatrix());
            drawPath(canvas, p);
        }

        canvas.restore();
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        ReportUtils.appendLog("DoodleItem/Save");
        Canvas canvas = new Canvas(bitmap);
        // The ratio of the longer bitmap side to the longer layout side: a 2000x1500 bitmap over a
        // 1000x800 layout gives 2. It is applied after each stroke matrix, scaling from the
        // origin.
        float scale = (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) Math.max(layoutWidth, layoutHeight);
        canvas.save();
        // Strokes are drawn into a cleared, fully opaque offscreen layer, which is composited onto
        // the bitmap when the canvas is restored.
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xFF, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (List<DoodlePath> paths : pathGroups) {
            for (DoodlePath p : paths) {
                Matrix matrix = new Matrix(p.getMatrix());
                matrix.postScale(scale, scale, 0, 0);
                canvas.setMatrix(matrix);
                drawPath(canvas, p);
            }
        }

        for (DoodlePath p : paths) {
            Matrix matrix = new Matrix(p.getMatrix());
            matrix.postScale(scale, scale, 0, 0);
            canvas.setMatrix(matrix);
            drawPath(canvas, p);
        }

        canvas.restore();
    }

    @Override
    public boolean isActiveAt(long currentPosition) {
        // Shown at every playback position.
        return true;
    }

    @Override
    public RectF getBoundsRect() {
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Never claims touch points, so selection by tapping never picks the doodle.
        return false;
    }

    @Override
    public void release() {
        // Clears the current strokes and the undo list and resets the pen color; pathGroups and
        // the pen width are left as they are.
        if (paths != null) paths.clear();
        if (undonePaths != null) undonePaths.clear();
        penColor = Color.RED;
    }
}
