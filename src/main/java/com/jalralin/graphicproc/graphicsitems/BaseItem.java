/*
 * Holds the state shared by items placed on a layout: the layout size, the matrix that places the
 * item, its five local points and their mapped copies, and flags for selection, visibility and
 * flipping. Each transform method post-applies to matrix and then remaps mappedPoints, so the size
 * getters and centre reads stay in step. saveState writes into stateBundle and restoreState reads
 * it back. Subclasses provide drawing, export, release and bounds.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StackTraceUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.annotations.SerializedName;

public abstract class BaseItem extends VideoClip {

    /**
     * Always the application context, taken in the constructor.
     */
    protected final transient Context context;
    /**
     * Filled by saveState and read by restoreState; subclasses add their own keys.
     */
    protected final transient Bundle stateBundle = new Bundle();
    @SerializedName("BI_5")
    protected int layoutWidth;
    @SerializedName("BI_6")
    protected int layoutHeight;
    @SerializedName("BI_7")
    protected boolean selected;
    /**
     * Latest time passed to setMaxTime; subclasses use it as the current playback time.
     */
    @SerializedName("BI_16")
    protected long maxTime;
    // Places, not times (the item's times on the timeline are VideoClip's): index in the item
    // list or a grid's cells, listIndex in its own text or aux list (ItemValidator).
    @SerializedName("BI_1")
    protected int index = -1;
    @SerializedName("BI_2")
    protected int listIndex = -1;
    /**
     * Running product of the factors given to scaleAround; a subclass may also set it directly.
     */
    @SerializedName("BI_3")
    protected double scale = 1;
    @SerializedName("BI_4")
    protected float rotation = 0;   // degree
    @SerializedName("BI_8")
    protected boolean visible = true;
    @SerializedName("BI_9")
    protected boolean enabled = true;
    //图片操作：平移，缩放，倾斜使用
    @SerializedName("BI_10")
    protected Matrix matrix = new Matrix();
    //背景颜色变量
    @SerializedName("BI_11")
    protected int bgColor = Color.WHITE;
    //缓存Matrix中取出来的图片顶点数组,一共五个顶点<x,y>
    @SerializedName("BI_12")
    protected float[] localPoints = new float[10];//原始点
    /**
     * localPoints mapped through matrix, refreshed after each transform.
     */
    @SerializedName("BI_13")
    protected float[] mappedPoints = new float[10];//映射的点

    @SerializedName("BI_14")
    protected boolean flipVertical = false;
    @SerializedName("BI_15")
    protected boolean flipHorizontal = false;

    public BaseItem(Context context) {
        this.context = context.getApplicationContext();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Nine values in row-major order, as Matrix.getValues lays them out.
     */
    private float[] getMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degree) {
        this.rotation = degree;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * Example: 270 goes to 360, then wraps to 0. Only the field changes; matrix does not.
     */
    public void rotate90() {
        rotation += 90;
        rotation %= 360;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
        // A non-positive width is still stored; it is only logged with a stack trace.
        if (layoutWidth <= 0) {
            Logger.log("restoreState", "mLayoutWidth is set to 0:");
            StackTraceUtils.logStackTrace();
        }
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /**
     * 是否可见
     * visible = true，可见
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //围绕指定点旋转
    public void rotateAround(float angle, float px, float py) {
        // Post-applied, so the rotation acts in screen coordinates after the existing transform;
        // the rotation field is not updated.
        matrix.postRotate(angle, px, py);
        matrix.mapPoints(mappedPoints, localPoints);
    }

    //围绕指定点缩放
    public void scaleAround(float scaleFactor, float px, float py) {
        // Example: factors 2 then 0.5 leave scale back at 1.
        scale *= scaleFactor;
        matrix.postScale(scaleFactor, scaleFactor, px, py);
        matrix.mapPoints(mappedPoints, localPoints);
    }

    public void translate(float px, float py) {
        matrix.postTranslate(px, py);
        matrix.mapPoints(mappedPoints, localPoints);
    }

    public PointF getMappedCenter() {
        return new PointF(mappedPoints[8], mappedPoints[9]);
    }

    public boolean containsPoint(float x, float y) {
        // Maps into a fresh array from the current matrix, so the hit test holds even if
        // mappedPoints is stale.
        float[] point = new float[10];
        matrix.mapPoints(point, localPoints);
        return ItemGeometry.isPointInside(point, x, y);
    }

    public float getLocalHeight() {
        // Length of the right edge, from point 1 to point 2.
        return GeometryUtils.distance(localPoints[2], localPoints[3],
                localPoints[4], localPoints[5]);
    }

    public float getMappedWidth() {
        // Top edge in screen pixels; getMappedHeight below measures the right edge.
        return GeometryUtils.distance(mappedPoints[0], mappedPoints[1],
                mappedPoints[2], mappedPoints[3]);
    }

    public float getMappedHeight() {
        return GeometryUtils.distance(mappedPoints[2], mappedPoints[3],
                mappedPoints[4], mappedPoints[5]);
    }

    public float getMappedCenterX() {
        return mappedPoints[8];
    }

    public float getMappedCenterY() {
        return mappedPoints[9];
    }

    public float getRelativeScaleX() {
        // Derived by comparing the local points with the mapped ones.
        return ItemGeometry.getScale(localPoints, mappedPoints);
    }

    public float getRelativeRotation() {
        return ItemGeometry.getAngle(localPoints, mappedPoints);
    }

    public float[] getLocalPoints() {
        return localPoints;
    }

    public float[] getMappedPoints() {
        return mappedPoints;
    }

    public void saveState() {
        // index, listIndex, visible and enabled are not saved.
        stateBundle.putFloatArray("Matrix", getMatrixValues());
        stateBundle.putDouble("Scale", scale);
        stateBundle.putFloat("Degree", rotation);
        stateBundle.putInt("BGColor", bgColor);
        stateBundle.putInt("LayoutWidth", layoutWidth);
        stateBundle.putInt("LayoutHeight", layoutHeight);
        stateBundle.putBoolean("IsVFlip", flipVertical);
        stateBundle.putBoolean("IsHFlip", flipHorizontal);
        stateBundle.putBoolean("IsSelected", selected);
    }

    public void restoreState() {
        // A missing LayoutWidth reads as 0, so it also skips the restore.
        if (stateBundle.size() <= 0 || stateBundle.getInt("LayoutWidth") <= 0) {
            return;
        }
        scale = stateBundle.getDouble("Scale", 1.0d);
        rotation = stateBundle.getFloat("Degree", 0);
        bgColor = stateBundle.getInt("BGColor", Color.WHITE);
        layoutWidth = stateBundle.getInt("LayoutWidth");
        float[] values = stateBundle.getFloatArray("Matrix");
        if (values != null) {
            matrix.setValues(values);
        }
        if (layoutWidth <= 0) {

            Logger.log("restoreState", "mLayoutWidth is set to 0:");
            StackTraceUtils.logStackTrace();
        }
        layoutHeight = stateBundle.getInt("LayoutHeight");

        flipVertical = stateBundle.getBoolean("IsVFlip", false);
        flipHorizontal = stateBundle.getBoolean("IsHFlip", false);
        selected = stateBundle.getBoolean("IsSelected", false);
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void normalizeRotation() {
        // Example: 89.6 rounds to 90 and is kept, while 45 resets to 0; matrix is untouched.
        if (Math.round(getRotation()) % 90 != 0) {
            setRotation(0f);
        }
    }

    public int onSizeChanged(int layoutWidth, int layoutHeight) {
        // Default does nothing and returns 0.
        return 0;
    }

    public abstract void drawToBitmap(Bitmap bitmap);

    public abstract void draw(Canvas canvas);

    public abstract void release();

    public abstract RectF getBoundsRect();

    public void drawBorder(Canvas canvas) {
    }

    public boolean isActiveAt(long currentTimeModel) {
        // By default an item counts as active at every time.
        return true;
    }
}
