/*
 * Holds a list of freehand and shape strokes and renders them either onto a view canvas or into a
 * bitmap. Each stroke is a DoodlePath that copies the layer's current color, stroke width and
 * multiply flag when it is started. Touch code calls startPath or startShapePath, then feeds
 * points through addPoint or updatePoint, which always extend the most recent path. Both draw and
 * drawToBitmap paint the historyPaths groups first and then the live paths list, each path under
 * its own matrix, through the shared drawPath routine. Undo moves the newest path into redoPaths,
 * and clear empties both lists.
 */
package com.welrolin.screenrecorder.edit.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import androidx.annotation.ColorInt;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.edit.BitmapUtils;
import com.welrolin.screenrecorder.edit.EditTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrushLayer extends EditTool {
    /**
     * Threshold for canUndo: undo is offered only while paths holds more entries than this.
     */
    private int baseCount;
    /**
     * Tile source for shape type 5; decoded on demand by loadMosaicBitmap and recycled by clear.
     */
    private Bitmap mosaicBitmap;
    private int paintColor = Color.parseColor("#FFFE3F3F");
    private float strokeWidth = 7.5f;
    private boolean multiply = false;
    /**
     * Live strokes in drawing order; the last entry is the one that receives new points.
     */
    private List<DoodlePath> paths = new ArrayList();
    private List<DoodlePath> redoPaths = new ArrayList();
    /**
     * Groups of earlier strokes that draw and drawToBitmap paint beneath the live paths; clear
     * leaves them in place.
     */
    private List<List<DoodlePath>> historyPaths = new ArrayList();
    private List<List<DoodlePath>> redoHistory = new ArrayList();


    /**
     * Decodes the mosaic tile only when no valid bitmap is held, so repeated calls reuse one
     * bitmap.
     */
    public void loadMosaicBitmap() {
        if (!BitmapUtils.isValid(this.mosaicBitmap)) {
            this.mosaicBitmap = BitmapUtils.decodeResource(getContext(), R.drawable.ic_mosaic_content, Bitmap.Config.RGB_565);
        }
    }

    /**
     * The color, width and multiply values are copied into the new path here, so changing them
     * later affects only strokes started afterwards.
     */
    public void startPath(float x, float y) {
        DoodlePath doodlePath = new DoodlePath(this.context);
        doodlePath.moveTo(x, y);
        doodlePath.setColor(this.paintColor);
        doodlePath.setStrokeWidth(this.strokeWidth);
        doodlePath.setEnabled(this.multiply);
        this.paths.add(doodlePath);
    }

    /**
     * Works like startPath, but the path is built with a shape type, which drawPath uses to pick
     * fill, end dots and the mosaic shader.
     */
    public void startShapePath(float x, float y, int shapeType) {
        DoodlePath doodlePath = new DoodlePath(this.context, shapeType);
        doodlePath.moveTo(x, y);
        doodlePath.setColor(this.paintColor);
        doodlePath.setStrokeWidth(this.strokeWidth);
        doodlePath.setEnabled(this.multiply);
        this.paths.add(doodlePath);
    }

    /**
     * Returns null before any stroke has been started; addPoint, updatePoint and the touch handler
     * check for that.
     */
    public DoodlePath getLastPath() {
        if (this.paths.size() > 0) {
            List<DoodlePath> list = this.paths;
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Returns -1 when there is nothing to remove, otherwise the count left; for example, with
     * three paths it returns 2 and the third path moves to redoPaths.
     */
    public int undo() {
        List<DoodlePath> list = this.paths;
        if (list == null || list.size() <= 0) {
            return -1;
        }
        List<DoodlePath> list2 = this.paths;
        DoodlePath remove = list2.remove(list2.size() - 1);
        List<DoodlePath> list3 = this.redoPaths;
        if (list3 != null) {
            list3.add(remove);
        }
        return this.paths.size();
    }

    public boolean canUndo() {
        return this.paths.size() > this.baseCount;
    }

    public void setColor(@ColorInt int color) {
        this.paintColor = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setMultiply(boolean multiply) {
        this.multiply = multiply;
    }

    public boolean isMultiply() {
        return this.multiply;
    }

    // Four corners of the layer, followed by its center.
    public boolean updateBounds() {
        // Values are stored as x,y pairs: indices 0 to 7 run top-left, top-right, bottom-right,
        // bottom-left. For width 1080 and height 1920 the center is (540, 960). Integer halving
        // rounds down, so a width of 1081 still gives 540.
        float[] coords = this.xCoords;
        coords[0] = 0.0f;
        coords[1] = 0.0f;
        coords[2] = coords[0] + ((float) this.width);
        coords[3] = 0.0f;
        coords[4] = coords[0] + ((float) this.width);
        coords[5] = coords[1] + ((float) this.height);
        coords[6] = 0.0f;
        coords[7] = coords[1] + ((float) this.height);
        coords[8] = coords[0] + ((float) (this.width / 2));
        coords[9] = coords[1] + ((float) (this.height / 2));
        return true;
    }

    /**
     * Synchronized on the layer so point appends do not interleave with other synchronized calls;
     * does nothing before the first path is started.
     */
    public synchronized void addPoint(PointF pointF) {
        if (getLastPath() != null) {
            getLastPath().addFreehandPoint(pointF);
        }
    }

    /**
     * Routes to addShapePoint, which shape mode uses on each move instead of appending freehand
     * points.
     */
    public synchronized void updatePoint(PointF pointF) {
        if (getLastPath() != null) {
            getLastPath().addShapePoint(pointF);
        }
    }

    /**
     * Sets the style on the path's own paint during every call, so the paint's state reflects the
     * last draw. With two or more points, type 0 gets round dots at the first point and at the
     * midpoint of the last two points. For example, a last point of (10,20) and a previous point
     * of (6,12) give a dot at (8,16) whose radius is half the stroke width.
     */
    private void drawPath(Canvas canvas, DoodlePath path) {
        ArrayList<PointF> points = path.getPoints();
        Paint paint = path.getPaint();
        if (points.size() > 1) {
            PointF first = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            if (path.getShapeType() == 0) {
                canvas.drawCircle(first.x, first.y, paint.getStrokeWidth() / 2.0f, paint);
            }
            PointF last = points.get(points.size() - 1);
            PointF beforeLast = points.get(points.size() - 2);
            if (path.getShapeType() == 0 || path.isEnabled()) {
                canvas.drawCircle((last.x + beforeLast.x) / 2.0f, (last.y + beforeLast.y) / 2.0f, paint.getStrokeWidth() / 2.0f, paint);
            }
            // Type 2 without multiply is filled; every other case is stroked.
            if (path.getShapeType() != 2 || path.isEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            // Multiply paths, types other than 5 and a missing tile all take the plain path draw.
            if (path.getShapeType() != 5 || path.isEnabled() || !BitmapUtils.isValid(mosaicBitmap)) {
                canvas.drawPath(path, paint);
                return;
            }
            // Shape 5 paints the path with the tiled mosaic bitmap.
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // The draw filter stays set on the canvas after this call and applies to later paths
            // drawn on it.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(Color.BLUE);
            paint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        } else if (points.size() == 1) {
            PointF point = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point.x, point.y, paint.getStrokeWidth() / 2.0f, paint);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Each path's matrix replaces the canvas matrix instead of adding to it; save and restore hand
     * the caller its canvas state back.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        // History groups go first so the live paths are drawn on top of them.
        Iterator<List<DoodlePath>> it = this.historyPaths.iterator();
        while (it.hasNext()) {
            for (DoodlePath path : it.next()) {
                canvas.setMatrix(path.getMatrix());
                drawPath(canvas, path);
            }
        }
        for (DoodlePath path : this.paths) {
            canvas.setMatrix(path.getMatrix());
            drawPath(canvas, path);
        }
        canvas.restore();
    }

    public void drawToBitmap(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Maps layer coordinates to the bitmap by the ratio of the longer sides; a 2160x3840
        // bitmap over a 1080x1920 layer gives a scale of 2.
        float scale = ((float) Math.max(bitmap.getWidth(), bitmap.getHeight())) / ((float) Math.max(this.width, this.height));
        canvas.save();
        // Clearing inside the layer starts from full transparency so MULTIPLY paths blend only
        // with strokes.
        canvas.saveLayerAlpha(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Iterator<List<DoodlePath>> it = this.historyPaths.iterator();
        while (it.hasNext()) {
            for (DoodlePath path : it.next()) {
                Matrix matrix = new Matrix(path.getMatrix());
                // The scale is post-applied about the origin, so it acts after the path's own
                // transform.
                matrix.postScale(scale, scale, 0.0f, 0.0f);
                canvas.setMatrix(matrix);
                drawPath(canvas, path);
            }
        }
        for (DoodlePath path : this.paths) {
            Matrix matrix = new Matrix(path.getMatrix());
            matrix.postScale(scale, scale, 0.0f, 0.0f);
            canvas.setMatrix(matrix);
            drawPath(canvas, path);
        }
        canvas.restore();
    }

    /**
     * Drops current and redo paths and recycles the mosaic bitmap; historyPaths are kept, and the
     * color resets to red.
     */
    public void clear() {
        List<DoodlePath> list = this.paths;
        if (list != null) {
            list.clear();
        }
        List<DoodlePath> list2 = this.redoPaths;
        if (list2 != null) {
            list2.clear();
        }
        if (BitmapUtils.isValid(this.mosaicBitmap)) {
            BitmapUtils.recycle(this.mosaicBitmap);
        }
        this.paintColor = Color.RED;
    }
}
