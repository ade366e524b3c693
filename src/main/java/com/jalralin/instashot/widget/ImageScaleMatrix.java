/*
 * Builds android.graphics.Matrix scale transforms for one view size and one image size, chosen by
 * an ImageScaleType. createMatrix maps each type to a helper. Each helper works out horizontal and
 * vertical factors from the two sizes and hands them, with a PivotPoint, to createPivotMatrix,
 * which turns the pivot into a point in view coordinates and calls createScaleMatrix. Every matrix
 * is only a scale about a fixed point, with no separate translation. Both sizes are set once in
 * the constructor and read by every helper.
 */
package com.jalralin.instashot.widget;

import android.graphics.Matrix;

import unnamed.ImageSize;

public class ImageScaleMatrix {
    /**
     * Supplies the pivot coordinates and one side of every ratio.
     */
    private ImageSize viewSize;
    private ImageSize imageSize;

    public ImageScaleMatrix(ImageSize viewSize, ImageSize imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    /**
     * Returns a new Matrix on each call. A null scaleType throws NullPointerException from the
     * switch, and any value not listed here yields null.
     */
    public Matrix createMatrix(ImageScaleType scaleType) {
        switch (scaleType) {
            case NONE:
                return createStretchMatrix();
            case FIT_XY:
                return createOriginalMatrix();
            case FIT_CENTER:
                return createFitCenterMatrix();
            case FIT_START:
                return createFitStartMatrix();
            case FIT_END:
                return createFitEndMatrix();
            case LEFT_TOP:
                return createStretchMatrixAt(PivotPoint.LEFT_TOP);
            case LEFT_CENTER:
                return createStretchMatrixAt(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM:
                return createStretchMatrixAt(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP:
                return createStretchMatrixAt(PivotPoint.CENTER_TOP);
            case CENTER:
                return createStretchMatrixAt(PivotPoint.CENTER);
            case CENTER_BOTTOM:
                return createStretchMatrixAt(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP:
                return createStretchMatrixAt(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER:
                return createStretchMatrixAt(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM:
                return createStretchMatrixAt(PivotPoint.RIGHT_BOTTOM);
            case LEFT_TOP_CROP:
                return createCropMatrixAt(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP:
                return createCropMatrixAt(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP:
                return createCropMatrixAt(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP:
                return createCropMatrixAt(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return createCropMatrixAt(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return createCropMatrixAt(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP:
                return createCropMatrixAt(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP:
                return createCropMatrixAt(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP:
                return createCropMatrixAt(PivotPoint.RIGHT_BOTTOM);
            case START_INSIDE:
                return createStartInsideMatrix();
            case CENTER_INSIDE:
                return createCenterInsideMatrix();
            case END_INSIDE:
                return createEndInsideMatrix();
            default:
                return null;
        }
    }

    /**
     * setScale with a pivot leaves the point (pivotX, pivotY) where it was and scales distances
     * from it, so the pivot picks which edge or centre of the view stays anchored.
     */
    private Matrix createScaleMatrix(final float scaleX, final float scaleY, final float pivotX, final float pivotY) {
        final Matrix result = new Matrix();
        result.setScale(scaleX, scaleY, pivotX, pivotY);
        return result;
    }

    /**
     * Pivot points lie on the view's bounds at zero, half or full width and height. Halves are
     * computed in float, so odd sizes keep their .5.
     */
    private Matrix createPivotMatrix(float scaleX, float scaleY, PivotPoint pivot) {
        switch (pivot) {
            case LEFT_TOP:
                return createScaleMatrix(scaleX, scaleY, 0, 0);
            case LEFT_CENTER:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight() / 2f);
            case LEFT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, 0, viewSize.getHeight());
            case CENTER_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, 0);
            case CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
            case CENTER_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2f, viewSize.getHeight());
            case RIGHT_TOP:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight() / 2f);
            case RIGHT_BOTTOM:
                return createScaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight());
            default:
                throw new IllegalArgumentException("Illegal PivotPoint");
        }
    }

    /**
     * Factors are image size over view size. The divisions are in float, so a zero view side gives
     * an infinite or NaN factor rather than an exception.
     */
    private Matrix createStretchMatrix() {
        final float scaleX = (float) imageSize.getWidth() / viewSize.getWidth();
        final float scaleY = (float) imageSize.getHeight() / viewSize.getHeight();
        return createPivotMatrix(scaleX, scaleY, PivotPoint.LEFT_TOP);
    }

    /**
     * Factors are relative to content that already fills the view: each axis is scaled by minScale
     * over its own ratio, so the image keeps its aspect ratio and fits inside. For a 200x100 view
     * and a 100x100 image, scaleX is 2, scaleY is 1 and minScale is 1, giving factors 0.5 and 1.
     */
    private Matrix createFitMatrixAt(final PivotPoint pivot) {
        final float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        final float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        final float minScale = Math.min(scaleX, scaleY);

        return createPivotMatrix(minScale / scaleX, minScale / scaleY, pivot);
    }

    /**
     * Identity scale, so the pivot has no effect.
     */
    private Matrix createOriginalMatrix() {
        return createPivotMatrix(1.0f, 1.0f, PivotPoint.LEFT_TOP);
    }

    private Matrix createFitStartMatrix() {
        return createFitMatrixAt(PivotPoint.LEFT_TOP);
    }

    private Matrix createFitCenterMatrix() {
        return createFitMatrixAt(PivotPoint.CENTER);
    }

    private Matrix createFitEndMatrix() {
        return createFitMatrixAt(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * Uses the same image-over-view factors as createStretchMatrix, anchored at the given pivot
     * instead of the top-left corner.
     */
    private Matrix createStretchMatrixAt(PivotPoint pivot) {
        final float scaleX = (float) imageSize.getWidth() / viewSize.getWidth();
        final float scaleY = (float) imageSize.getHeight() / viewSize.getHeight();
        return createPivotMatrix(scaleX, scaleY, pivot);
    }

    /**
     * Mirrors createFitMatrixAt but uses the larger ratio, so the image keeps its aspect ratio and
     * covers the view, overflowing on one axis. With the 200x100 view and 100x100 image, maxScale
     * is 2, giving factors 1 and 2.
     */
    private Matrix createCropMatrixAt(PivotPoint pivot) {
        final float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        final float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        final float maxScale = Math.max(scaleX, scaleY);

        return createPivotMatrix(maxScale / scaleX, maxScale / scaleY, pivot);
    }

    /**
     * An image larger than the view on either axis is fitted. Otherwise it is placed with the
     * image-over-view factors at the top-left pivot. The centre and end variants below split the
     * same way.
     */
    private Matrix createStartInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return createFitStartMatrix();
        } else {
            return createStretchMatrixAt(PivotPoint.LEFT_TOP);
        }
    }

    private Matrix createCenterInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return createFitCenterMatrix();
        } else {
            return createStretchMatrixAt(PivotPoint.CENTER);
        }
    }

    private Matrix createEndInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return createFitEndMatrix();
        } else {
            return createStretchMatrixAt(PivotPoint.RIGHT_BOTTOM);
        }
    }
}
