/*
 * Builds outline paths and hit and orientation tests for items. It draws quadrilateral outlines
 * from an image item's corner points and scaled copies of a VideoPathInfo shape. It also runs hit
 * tests that undo a view scale, and orientation checks on mapped sizes and bitmap dimensions.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

class ItemShapeUtils {

    /**
     * Needs at least eight floats in corner order (x0,y0 … x3,y3). The closed path is the
     * quadrilateral they form.
     */
    static Path createOutlinePath(ImageItem imageItem) {
        float[] mappedPoints = imageItem.getMappedPoints();
        Path path = new Path();

        path.moveTo(mappedPoints[0], mappedPoints[1]);
        path.lineTo(mappedPoints[2], mappedPoints[3]);
        path.lineTo(mappedPoints[4], mappedPoints[5]);
        path.lineTo(mappedPoints[6], mappedPoints[7]);
        path.close();
        return path;
    }

    /**
     * Maps the processed bitmap's four corners through matrix and closes them into a
     * quadrilateral.
     */
    static Path createTransformedOutline(ImageItem imageItem, Matrix matrix) {
        float[] points = new float[10];
        float[] mappedPoints = new float[10];
        int width = imageItem.getProcessedBitmap().getWidth();
        int height = imageItem.getProcessedBitmap().getHeight();

        points[0] = 0;
        points[1] = 0;
        points[2] = width;
        points[3] = 0;
        points[4] = width;
        points[5] = height;
        points[6] = 0;
        points[7] = height;
        points[8] = width / 2;
        points[9] = height / 2;
        matrix.mapPoints(mappedPoints, points);

        Path outlinePath = new Path();
        outlinePath.moveTo(mappedPoints[0], mappedPoints[1]);
        outlinePath.lineTo(mappedPoints[2], mappedPoints[3]);
        outlinePath.lineTo(mappedPoints[4], mappedPoints[5]);
        outlinePath.lineTo(mappedPoints[6], mappedPoints[7]);
        outlinePath.close();

        return outlinePath;
    }

    /**
     * Undoes the view scale around (cx/2, cy/2) before testing; with scale 2 and cx = cy = 100,
     * the point (70, 50) maps to (60, 50). A null pathInfo gives false.
     */
    static boolean isPointInside(VideoPathInfo pathInfo, float cx, float cy, float scale, float x, float y) {
        Matrix matrix = new Matrix();
        float inverse = 1.0f / scale;
        matrix.postScale(inverse, inverse, cx / 2, cy / 2);
        float[] points = {x, y};
        float[] mappedPoints = new float[2];
        matrix.mapPoints(mappedPoints, points);

        return pathInfo != null && pathInfo.contains(new PointF(mappedPoints[0], mappedPoints[1]));
    }

    /**
     * Shrinks the shape by half the border width on each side around its own centre, then applies
     * scale around (cx/2, cy/2). For example, 100×100 bounds with borderWidth 10 become 90×90, a
     * factor of 0.9.
     */
    static Path createScaledPath(VideoPathInfo pathInfo, float cx, float cy, float borderWidth, float scale) {
        Path path = new Path(pathInfo.getPath());
        Matrix matrix = new Matrix();
        RectF bounds = pathInfo.getShapeBounds();
        RectF newBounds = new RectF(bounds);
        newBounds.inset(borderWidth / 2, borderWidth / 2);
        matrix.postScale(newBounds.width() / bounds.width(), newBounds.height() / bounds.height(), newBounds.centerX(), newBounds.centerY());
        matrix.postScale(scale, scale, cx / 2, cy / 2);
        path.transform(matrix);
        return path;
    }

    /**
     * Applies the same outer scaling as createScaledPath to the shape bounds, with no border
     * inset.
     */
    static RectF createScaledRect(VideoPathInfo pathInfo, float cx, float cy, float scale) {
        RectF bounds = pathInfo.getShapeBounds();
        RectF rect = new RectF();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, cx / 2, cy / 2);
        matrix.mapRect(rect, bounds);
        return rect;
    }

    /**
     * A 90° rotation turns a 200×100 rectangle into 100×200, so the result is false.
     */
    static boolean isWideAfterMatrix(float cx, float cy, Matrix matrix) {
        RectF rect = new RectF(0, 0, cx, cy);
        RectF mapped = new RectF();
        new Matrix(matrix).mapRect(mapped, rect);
        return mapped.width() > mapped.height();
    }

    /**
     * Returns false for a null bitmap, a zero dimension, or cornerFlag 7 or 2. Otherwise it is
     * true only when cx/cy and the bitmap point opposite ways, e.g. cx 200 and cy 100 with a
     * 300×600 bitmap. A square on either side gives false.
     */
    static boolean isAspectFlipped(NativeBitmap currentBitmap, int cx, int cy, int cornerFlag) {
        if (currentBitmap == null
                || cx == 0
                || cy == 0
                || cornerFlag == 7
                || cornerFlag == 2) {
            return false;
        }
        if (cx > cy && currentBitmap.getWidth() < currentBitmap.getHeight()) {
            return true;
        } else {
            return cx < cy && currentBitmap.getWidth() > currentBitmap.getHeight();
        }
    }
}
