/*
 * Builds a non-interactive copy of a GridImageItem and draws its bitmap at alpha 191 of 255
 * through a blur mask, clipped to outline bounds copied from the source. fromImageItem copies the
 * transform, points, size, bitmap and outline, then shifts the copy's matrix so the image centre
 * sits on the centre of the outline bounds. Later translate calls move the image, outline path and
 * clip bounds together.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.ArrayUtils;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;

/**
 * Copy of a grid image item that is drawn translucent and blurred and never reacts to touches.
 */

public class TranslucentImageItem extends GridImageItem {
    /**
     * Clip rectangle used by draw and returned by getBoundsRect; it moves with outlinePath in
     * translate.
     */
    private final RectF outlineBounds = new RectF();

    private Path outlinePath;
    private BlurMaskFilter blurFilter;

    private TranslucentImageItem(Context context) {
        super(context);
        // Blur radius 10 in NORMAL style, built once and reused on every draw.
        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
    }

    public static TranslucentImageItem fromImageItem(Context context, GridImageItem imageItem) {
        if (imageItem == null) {
            Logger.info("TranslucentImageItem", "imageItem is null, and return");
            return null;
        }

        TranslucentImageItem item = new TranslucentImageItem(context);
        // Any exception while copying is printed and swallowed. Fields after the failing step keep
        // their defaults, and the item is still returned.
        try {
            item.matrix = new Matrix(imageItem.getMatrix());
            item.rotation = imageItem.getRotation();
            item.scale = imageItem.getScale();
            item.layoutWidth = imageItem.getLayoutWidth();
            item.layoutHeight = imageItem.getLayoutHeight();
            item.selected = imageItem.isSelected();
            item.localPoints = ArrayUtils.copyFloatArray(imageItem.getLocalPoints());
            item.mappedPoints = ArrayUtils.copyFloatArray(imageItem.getMappedPoints());

            item.fileUri = imageItem.getFileUri();
            item.height = imageItem.getHeight();
            item.width = imageItem.getWidth();

            // The bitmap is copied as an immutable ARGB_8888 bitmap, so the source's pixels are
            // not shared.
            item.bitmapCache.setBitmap(imageItem.getBitmap().copy(Bitmap.Config.ARGB_8888, false));

            item.outerBorder = imageItem.getOuterBorder();

            // The path info is cloned and the outline path copied, so translating this item does
            // not move the source's outline.
            item.pathInfo = (VideoPathInfo)imageItem.getPathInfo().clone();
            item.outlinePath = new Path(imageItem.getPathInfo().getPath());
            item.outlineBounds.set(imageItem.pathInfo.getShapeBounds());
            item.index = imageItem.getIndex();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The offset is the bounds centre minus the mapped centre, e.g. bounds centre (200, 150)
        // and mapped centre (180, 160) translate the matrix by (20, -10).
        float[] offset = item.computeOffset(imageItem);
        item.getMatrix().postTranslate(offset[0], offset[1]);
        return item;
    }

    /**
     * Returns null when the source is not a grid image or has no bounds.
     */
    protected float[] computeOffset(GridImageItem sourceItem) {
        if (!ItemUtils.isGridImage(sourceItem))
            return null;

        RectF bounds = sourceItem.getBoundsRect();
        if (bounds == null) return null;

        return new float[] {
                bounds.centerX() - sourceItem.getMappedCenterX(),
                bounds.centerY() - sourceItem.getMappedCenterY()
        } ;
    }

    @Nullable
    @Override
    public RectF getBoundsRect() {
        return outlineBounds;
    }

    protected Path getOutlinePath() {
        return outlinePath;
    }

    /**
     * Deltas are divided by outerBorder because draw scales the canvas by that factor. For
     * example, outerBorder 0.9 turns dx 9 into 10, so the drawn shift stays 9. The outline and
     * clip bounds move by the same unscaled amount.
     */
    @Override
    public void translate(float dx, float dy) {
        dx /= outerBorder;
        dy /= outerBorder;
        super.translate(dx, dy);

        outlinePath.offset(dx, dy);
        outlineBounds.offset(dx, dy);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws nothing while the bitmap is invalid. The canvas is scaled by outerBorder about the
        // layout centre before clipping, so the clip rectangle is in unscaled coordinates. A
        // drawing exception is reported, and the canvas is still restored.
        synchronized (GridImageItem.class) {
            if (!ImageUtils.isBitmapValid(bitmapCache.getBitmap())) return;

            if (positionMode == 7)
                canvas.drawColor(Color.TRANSPARENT);

            Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.save();
            canvas.scale(outerBorder, outerBorder, layoutWidth / 2.0F, layoutHeight / 2.0F);
            canvas.clipRect(getBoundsRect());

            try {
                tPaint.setAlpha(191);
                tPaint.setMaskFilter(blurFilter);
                canvas.drawBitmap(bitmapCache.getBitmap(), matrix, tPaint);
            }
            catch (Exception e) {
                ErrorReporter.reportError(
                        context,
                        e, false, java.util.Collections.singletonList("mBitmap=" + bitmapCache), false);
            }
            canvas.restore();
        }
    }
}
