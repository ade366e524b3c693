/*
 * Abstract base for items that carry a padded border and a timed effect. The Gson-named fields
 * hold the layer index, vertices, bounds, padding, border width, corner radius and clip model, and
 * transient fields hold runtime-only helpers. initTransform loads borderModel into the effect
 * controller, which seekAnimation then drives across the item's time span. For preview,
 * applyContainerMatrix copies the item matrix, scales, rotates and centers it into a container,
 * and clipToContainer trims the padded content rectangle to that container. saveState and
 * restoreState carry the three border sizes through stateBundle.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.graphicproc.R;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.google.gson.annotations.SerializedName;

import unnamed.ClipInfo;
import unnamed.EffectController;

abstract public class BorderItem extends BaseItem {
    /**
     * Stored JSON uses the SerializedName keys, so changing a key stops saved items from loading
     * that value, while renaming the field itself does not.
     */
    @SerializedName("BOI_3")
    protected int layerIndex;
    @SerializedName("BOI_2")
    protected float[] vertices = new float[16];
    @SerializedName("BOI_1")
    protected RectF boundsRect = new RectF();
    @SerializedName("BOI_4")
    protected int padding;
    @SerializedName("BOI_5")
    protected int borderWidth;
    @SerializedName("BOI_6")
    protected int roundCornerWidth;
    @SerializedName("BOI_9")
    protected ClipInfo borderModel;

    /**
     * Gson skips transient fields, so these are rebuilt by the constructor rather than restored
     * from JSON.
     */
    private final transient Paint borderPaint;
    final transient EffectController transformHelper = new EffectController();
    final transient DrawFilter drawFilter;
    final RectF scratchRect = new RectF();

    public BorderItem(Context context) {
        super(context);
        MatrixUtils.setIdentity(vertices);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(this.context.getResources().getColor(R.color.emoji_selected_color));

        // Each default size is given in dp and converted to pixels: a 5 dp padding, a border width
        // from the graphics config and a 2 dp corner.
        padding = getDefaultPadding();
        borderWidth = com.jalralin.baseutils.utils.DimensionUtils.dp2px(this.context, (float) GraphicsConfigFacade.getBoundWidth(this.context));
        roundCornerWidth = com.jalralin.baseutils.utils.DimensionUtils.dp2px(this.context, 2);
    }

    public int getDefaultPadding() {
        return com.jalralin.baseutils.utils.DimensionUtils.dp2px(context, 5);
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public ClipInfo getBorderModel() {
        return borderModel;
    }

    @Override
    public void release() {

    }

    public void initTransform() {
        transformHelper.setClip(context, borderModel, 0);
    }

    /**
     * Lays the item's effects out at the given time since its start (the animation preview).
     */
    public void seekAnimation(long elapsed) {
        // The controller works in absolute time: with startTime 1000 and elapsed 250, effects are
        // laid out at 1250 within [startTime, endTime].
        transformHelper.applyTimeline(startTime, getEndTime(), startTime + elapsed);
    }

    public void releaseTransform() {
        transformHelper.release();
    }

    public void setTransformEnabled(boolean enabled) {
        transformHelper.setEnabled(enabled);
    }

    public RectF getLayoutBounds() {
        boundsRect.set(0, 0, layoutWidth, layoutHeight);
        return boundsRect;
    }

    @Override
    public boolean isActiveAt(long currentPosition) {
        // Half-open range: with start 1000 and end 3000, position 3000 is already inactive.
        return currentPosition >= startTime && currentPosition < getEndTime();
    }

    @Override
    public void scaleAround(float s, float px, float py) {
        super.scaleAround(s, px, py);
        onMatrixChanged();
    }

    @Override
    public void rotateAround(float deg, float px, float py) {
        super.rotateAround(deg, px, py);
        onMatrixChanged();
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        super.translate(deltaX, deltaY);
        onMatrixChanged();
    }

    public float[] getVertices() {
        // Returns the field array itself, so writes by the caller change this item's vertices.
        return vertices;
    }

    @Override
    public void saveState() {
        super.saveState();
        // These keys must match the ones restoreState reads.
        stateBundle.putInt("BoundWidth", borderWidth);
        stateBundle.putInt("BoundPadding", padding);
        stateBundle.putInt("BoundRoundCornerWidth", roundCornerWidth);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // An empty bundle means nothing was saved, so the current sizes are kept.
        if (stateBundle.size() <= 0) {
            return;
        }
        borderWidth = stateBundle.getInt("BoundWidth");
        padding = stateBundle.getInt("BoundPadding");
        roundCornerWidth = stateBundle.getInt("BoundRoundCornerWidth");
    }

    @Override
    public RectF getBoundsRect() {
        // axis-aligned bounds of the four mapped corner points
        float l = Math.min(Math.min(Math.min(mappedPoints[0], mappedPoints[2]),
                mappedPoints[4]), mappedPoints[6]);
        float r = Math.max(Math.max(Math.max(mappedPoints[0], mappedPoints[2]),
                mappedPoints[4]), mappedPoints[6]);
        float t = Math.min(Math.min(Math.min(mappedPoints[1], mappedPoints[3]),
                mappedPoints[5]), mappedPoints[7]);
        float b = Math.max(Math.max(Math.max(mappedPoints[1], mappedPoints[3]),
                mappedPoints[5]), mappedPoints[7]);

        return new RectF(l, t, r, b);
    }

    public String getLogTag() {
        return "BorderItem";
    }

    public abstract Bitmap createBitmap(Matrix scaleMatrix, int w, int h);

    protected RectF getContentRect() {
        // Insets the local box by padding plus border width on every side, with indices 0,1 as one
        // corner and 4,5 as the opposite one. A box (0,0)-(100,60) with padding 10 and border 4
        // gives (14,14)-(86,46).
        return new RectF(localPoints[0] + (padding + borderWidth),
                localPoints[1] + (padding + borderWidth),
                localPoints[4] - (padding + borderWidth),
                localPoints[5] - (padding + borderWidth));
    }

    /**
     * 将平面矩阵的显示范围限制在容器中，这个矩阵表示Item在预览中的显示范围。
     */
    boolean clipToContainer(Matrix matrix, float containerWidth, float containerHeight, RectF transformRect) {
        // The content rectangle is mapped and then trimmed to [0,w]x[0,h]. For a 100x100 container
        // and a mapped rect (-20,10)-(50,130), the width becomes 50 with dx 0, the height becomes
        // 90 with dy 10, and the result is (0,10)-(50,100). The matrix is shifted by (-dx,-dy),
        // even when false is returned, so the visible part starts at the origin.
        RectF contentRect = getContentRect();
        RectF dstRect = new RectF();
        matrix.mapRect(dstRect, contentRect);

        float dx = dstRect.left;
        float dy = dstRect.top;
        float dstW = dstRect.width();
        float dstH = dstRect.height();
        Logger.log(getLogTag(), "dstSize1=" + dstW + "," + dstH);
        if (dstRect.left < 0) {
            dstW = dstW + dstRect.left;
            Logger.log(getLogTag(), "dstSize2=" + dstW + "," + dstH);
            dx = 0f;
        }
        if (dstRect.top < 0) {
            dstH = dstH + dstRect.top;
            Logger.log(getLogTag(), "dstSize3=" + dstW + "," + dstH);
            dy = 0f;
        }
        if (dstRect.right > containerWidth) {
            dstW = dstW - (dstRect.right - containerWidth);
            Logger.log(getLogTag(), "dstSize4=" + dstW + "," + dstH);
        }
        if (dstRect.bottom > containerHeight) {
            dstH = dstH - (dstRect.bottom - containerHeight);
            Logger.log(getLogTag(), "dstSize5=" + dstW + "," + dstH);
        }
        matrix.postTranslate(-dx, -dy);
        Logger.log(getLogTag(), "dstSize=" + dstW + "," + dstH);
        if (dstW <= 0f || dstH <= 0f) {
            // With no visible area, the rectangle is moved far off screen and false tells the
            // caller to skip the item.
            transformRect.set(-10000f, -10000f, -10000f, -10000f);
            return false;
        }
        transformRect.set(dx, dy, dx + dstW, dy + dstH);
        return true;
    }

    public boolean applyContainerMatrix(int containerWidth, int containerHeight, float degree, RectF transformRect
            , Matrix matrix) {
        Logger.log(getLogTag(), "containerSize=" + containerWidth + "," + containerHeight + "," + degree);
        float dx = 0f;
        float dy = 0f;
        float scaleF = 0f;

        if (VersionUtils.isHigherVersion()) {
            // On the higher-version path, scaling fits the layout width to the container width.
            // Otherwise the longer container side is used: with layoutWidth 500 and an 800x1000
            // container, the factors are 1.6 and 2.
            scaleF = (float) containerWidth / layoutWidth;
        } else {
            scaleF = Math.max((float) containerWidth, (float) containerHeight) / layoutWidth;
        }
        // The caller's matrix is overwritten with a copy of the item matrix, so the item's own
        // matrix stays unchanged.
        matrix.set(this.matrix);
        matrix.postScale(scaleF, scaleF);
        // The pivot is the item center multiplied by the same factor, because the scale has
        // already been applied.
        matrix.postRotate(degree, getMappedCenterX() * scaleF, getMappedCenterY() * scaleF);

        // trans
        if (!VersionUtils.isHigherVersion()) {
            // translate to the center of the container
            if ((float) containerWidth < (float) containerHeight) {
                // Without the higher-version path the item is scaled to a square of the longer
                // side, so that square is centered: an 800x1000 container gives dx = -100.
                dx = -((float) containerHeight - (float) containerWidth) / 2.0f;
                matrix.postTranslate(dx, dy);
            } else if ((float) containerWidth > (float) containerHeight) {
                dy = -((float) containerWidth - (float) containerHeight) / 2.0f;
                matrix.postTranslate(dx, dy);
            }
        }
        // clip item rect to container
        return clipToContainer(matrix, containerWidth, containerHeight, transformRect);
    }

    public float getBaseScaleX() {
        return 1.0f;
    }

    public float getBaseScaleY() {
        return 1.0f;
    }

    public void onMatrixChanged() {

    }

    /**
     * Called when the item's box changed; subclasses follow it with what depends on the box.
     */
    public void updateBorder() {
    }
}
