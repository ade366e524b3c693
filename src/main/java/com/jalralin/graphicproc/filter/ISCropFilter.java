package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A crop of one image: a transform (rotation, flip) applied first, then a rectangle given as
 * fractions of the transformed image (x, y, width, height in 0..1). A filter whose rectangle is
 * the whole image and whose matrix is the identity changes nothing.
 */
public class ISCropFilter implements Parcelable, Cloneable {

    private Matrix matrix = new Matrix();
    private float cropX = 0f;
    private float cropY = 0f;
    private float cropWidth = 1f;
    private float cropHeight = 1f;
    /**
     * Width over height of the cropped image in pixels, as the crop screen measured it.
     */
    private float cropRatio = -1f;
    private float cropScale = 1f;

    public ISCropFilter() {
    }

    /**
     * The rectangle is cut to the 0..1 range; a side of 0 or less means no crop.
     */
    public void setCropRect(float x, float y, float width, float height) {
        cropX = clamp(x);
        cropY = clamp(y);
        cropWidth = Math.min(clamp(width), 1f - cropX);
        cropHeight = Math.min(clamp(height), 1f - cropY);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public boolean isCropped() {
        return cropWidth > 0 && cropHeight > 0 && (cropX > 0 || cropY > 0 || cropWidth < 1f || cropHeight < 1f);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * A crop rectangle is turned with the turn the new matrix adds, so it keeps the same part of
     * the image.
     */
    public void setMatrix(Matrix matrix) {
        RectF rect = new RectF(cropX, cropY, cropX + cropWidth, cropY + cropHeight);
        Matrix turn = new Matrix();
        if (isCropped() && onUnit(this.matrix).invert(turn)) {
            turn.postConcat(onUnit(matrix));
            turn.mapRect(rect);
            setCropRect(rect.left, rect.top, rect.width(), rect.height());
        }
        this.matrix = new Matrix(matrix);
    }

    /**
     * The matrix with its result moved and scaled onto the unit square: what it does to fractions.
     */
    private static Matrix onUnit(Matrix matrix) {
        RectF bounds = new RectF(0, 0, 1, 1);
        Matrix m = new Matrix(matrix);
        m.mapRect(bounds);
        Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, 1, 1), Matrix.ScaleToFit.FILL);
        m.postConcat(fit);
        return m;
    }

    public Matrix getCropMatrix() {
        return matrix;
    }

    public float getCropX() {
        return cropX;
    }

    public float getCropY() {
        return cropY;
    }

    public float getCropWidth() {
        return cropWidth;
    }

    public float getCropHeight() {
        return cropHeight;
    }

    public float getCropScale() {
        return cropScale;
    }

    public void setCropScale(float cropScale) {
        this.cropScale = cropScale;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    /**
     * Turns the filter by the item's rotation (about the image's origin; the transformed image is
     * moved back into view when applied), so the crop screen sees the image as the editor shows it.
     * A crop rectangle turns with it.
     */
    public ISCropFilter rotate(float degree) {
        if (degree % 360 != 0) {
            Matrix turned = new Matrix(matrix);
            turned.postRotate(degree);
            setMatrix(turned);
        }
        return this;
    }

    /**
     * Transforms the bitmap by the matrix (the result keeps the longer side of the input), then
     * cuts out the rectangle. The input is handed back when nothing is to be done.
     */
    public Bitmap apply(Context context, Bitmap bitmap) {
        if (!isValid(bitmap)) {
            return bitmap;
        }
        Bitmap bmp = bitmap;
        if (!matrix.isIdentity()) {
            bmp = transform(bitmap, matrix);
        }
        if (!isCropped() || !isValid(bmp)) {
            return bmp;
        }
        int x = (int) (bmp.getWidth() * cropX);
        int y = (int) (bmp.getHeight() * cropY);
        int w = Math.min(bmp.getWidth() - x, Math.max(1, Math.round(bmp.getWidth() * cropWidth)));
        int h = Math.min(bmp.getHeight() - y, Math.max(1, Math.round(bmp.getHeight() * cropHeight)));
        Bitmap cropped = Bitmap.createBitmap(bmp, x, y, w, h);
        if (cropped != bmp && bmp != bitmap) {
            bmp.recycle();
        }
        return cropped;
    }

    private static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Draws the bitmap through the matrix onto the bounding box of the result, scaled so that its
     * longer side is the input's longer side.
     */
    static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix(matrix);
        m.mapRect(bounds);
        float scale = Math.max(bitmap.getWidth(), bitmap.getHeight()) / Math.max(bounds.width(), bounds.height());
        m.postTranslate(-bounds.left, -bounds.top);
        m.postScale(scale, scale);
        int w = Math.max(1, Math.round(bounds.width() * scale));
        int h = Math.max(1, Math.round(bounds.height() * scale));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ISCropFilter filter = (ISCropFilter) super.clone();
        filter.matrix = new Matrix(matrix);
        return filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ISCropFilter)) {
            return false;
        }
        ISCropFilter other = (ISCropFilter) o;
        return cropX == other.cropX && cropY == other.cropY && cropWidth == other.cropWidth
                && cropHeight == other.cropHeight && cropRatio == other.cropRatio
                && Arrays.equals(values(matrix), values(other.matrix));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values(matrix)) * 31 + Float.floatToIntBits(cropX + cropY * 3 + cropWidth * 7 + cropHeight * 11);
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Override
    public String toString() {
        return "ISCropFilter{x=" + cropX + ", y=" + cropY + ", w=" + cropWidth + ", h=" + cropHeight
                + ", ratio=" + cropRatio + ", matrix=" + Arrays.toString(values(matrix)) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(values(matrix));
        dest.writeFloat(cropX);
        dest.writeFloat(cropY);
        dest.writeFloat(cropWidth);
        dest.writeFloat(cropHeight);
        dest.writeFloat(cropRatio);
        dest.writeFloat(cropScale);
    }

    protected ISCropFilter(Parcel in) {
        float[] v = in.createFloatArray();
        matrix.setValues(v);
        cropX = in.readFloat();
        cropY = in.readFloat();
        cropWidth = in.readFloat();
        cropHeight = in.readFloat();
        cropRatio = in.readFloat();
        cropScale = in.readFloat();
    }

    public static final Creator<ISCropFilter> CREATOR = new Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel in) {
            return new ISCropFilter(in);
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
