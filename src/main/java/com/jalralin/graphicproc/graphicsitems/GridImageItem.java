/*
 * Draws one grid cell: an image clipped to a polygon cell shape held in a VideoPathInfo, plus a
 * coloured outline when the cell is selected or highlighted. setLayoutPath gives the cell its
 * shape and sizes it to the shape bounds, and updateMatrix fits the image into those bounds. draw
 * paints the cached bitmap through a shader over the shape. drawFiltered, used by drawToBitmap and
 * by drawItem with ignoreCrop, rescales the matrix to the target canvas and paints the processed
 * bitmap. draw and release lock on the class, so release never recycles the cache while draw runs.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.google.gson.annotations.SerializedName;

import java.security.InvalidParameterException;
import java.util.List;

public class GridImageItem extends ImageItem {
    /**
     * Used only for the outline in drawBorder; fillPaint carries the image shader.
     */
    protected transient Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected transient Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @SerializedName("GII_1")
    protected VideoPathInfo pathInfo;
    /**
     * Outline stroke width, 2dp converted to pixels for the context's density.
     */
    @SerializedName("GII_2")
    protected int borderWidth = DimensionUtils.dpToPx(context, 2.0F);
    @SerializedName("GII_3")
    protected boolean highlighted;
    @SerializedName("GII_4")
    protected boolean extraFlagA = false;

    @SerializedName("GII_5")
    protected boolean extraFlagB = false;
    @SerializedName("GII_6")
    protected int cellIndex;
    @SerializedName("GII_7")
    protected int cellCount;
    /**
     * The three colours are read from GraphicsConfigFacade when the cell is created;
     * getBorderColor picks one of them.
     */
    @SerializedName("GII_8")
    protected int swapBorderColor;
    @SerializedName("GII_9")
    protected int normalBorderColor;
    @SerializedName("GII_10")
    protected int selectedBorderColor;

    public GridImageItem(Context context) {
        super(context);
        swapBorderColor = GraphicsConfigFacade.getSwapBorderColor(context);
        normalBorderColor = GraphicsConfigFacade.getNormalBorderColor(context);
        selectedBorderColor = GraphicsConfigFacade.getSelectedBorderColor(context);
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public int getCellCount() {
        return cellCount;
    }

    public void drawItem(Canvas canvas, boolean ignoreCrop) {
        // true is the export path: the item is resized to the canvas and the processed bitmap is
        // drawn. false is the on-screen draw from the cache.
        if (ignoreCrop) {
            onSizeChanged(canvas.getWidth(), canvas.getHeight());
            drawFiltered(canvas);
        } else {
            draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (GridImageItem.class) {
            // Draws nothing while the cached bitmap for the current extraFlagB state is not valid.
            if (!ImageUtils.isBitmapValid(bitmapCache.getBitmapForState(extraFlagB))) {
                return;
            }

            if (positionMode == 7) {
                canvas.drawColor(Color.TRANSPARENT);
            }

            canvas.save();
            canvas.clipPath(ItemShapeUtils.createOutlinePath(this));
            try {
                // The shader maps the bitmap through the item matrix, so filling the cell path
                // shows the part of the image that the matrix places there.
                BitmapShader shader = new BitmapShader(bitmapCache.getBitmapForState(extraFlagB), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                shader.setLocalMatrix(matrix);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setShader(shader);
                canvas.drawPath(pathInfo.getPath(), fillPaint);
            } catch (Exception e) {
                ErrorReporter.reportError(context, e, false, java.util.Collections.singletonList("mBitmap=" + bitmapCache.getBitmapForState(extraFlagB)), false);
            }
            canvas.restore();
        }
    }

    @Override
    protected int getMaxDimension(int dstWidth, int dstHeight) {
        // At the cell's own layout size the unscaled bounds are used; any other target size uses
        // bounds scaled to it. Either way the longer side is returned: scaled bounds of 300x450
        // give 450.
        if (dstWidth == layoutWidth && dstHeight == layoutHeight) {
            RectF boundsRectF = pathInfo.getUnscaledBounds(cellIndex, cellCount);
            return Math.max(Math.round(boundsRectF.width()),
                    Math.round(boundsRectF.height()));
        }

        RectF boundsRectF = pathInfo.getScaledBounds(dstWidth, dstHeight);
        return Math.max(Math.round(boundsRectF.width()),
                Math.round(boundsRectF.height()));
    }

    @Override
    public boolean containsPoint(float touchX, float touchY) {
        // The test uses the cell polygon and the outer border, not a bounding rectangle.
        return ItemShapeUtils.isPointInside(pathInfo, cellIndex, cellCount,
                outerBorder, touchX, touchY);
    }

    public boolean containsItem(GridImageItem item) {
        if (pathInfo != null
                && item != null
                && item.getPathInfo() != null) {
            // true only when this cell's shape bounds fully contain the other cell's; false when
            // either path info is missing.
            return pathInfo.getShapeBounds().contains(item.getPathInfo().getShapeBounds());
        }
        return false;
    }

    /**
     * GridContainerItem passes its layoutWidth and layoutHeight as the last two arguments, so
     * those values are what cellIndex and cellCount hold.
     */
    public void setLayoutPath(List<PointF> boundsPaths, float borderSpacing, float cornerRadius,
                              int cellIndex, int cellCount) {
        this.cellIndex = cellIndex;
        this.cellCount = cellCount;
        pathInfo = new VideoPathInfo(boundsPaths, cellIndex, cellCount, borderSpacing, cornerRadius);
        // The item's layout size becomes the rounded shape-bounds size before updateMatrix, which
        // reads it.
        layoutWidth = Math.round(pathInfo.getShapeBounds().width());
        layoutHeight = Math.round(pathInfo.getShapeBounds().height());
        // The fit scale follows the new cell; the matrix stays, and ItemRatioAdjuster scales it
        // by the change of fit and moves it with the cell.
        Matrix kept = new Matrix(matrix);
        updateMatrix();
        matrix.set(kept);
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getDisplayAspectRatio() {
        // Example: a 1000x500 image in a 400x400 cell gives a view ratio of 2 and a cell ratio of
        // 1. Mode 2 takes 400/500 = 0.8, the scale that fills the cell; other modes take 400/1000
        // = 0.4, the scale that fits the image inside it.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // For a 90-degree rotation the displayed width is the image height, so the two are
        // swapped.
        if (isRotated90()) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }

        RectF rectF = pathInfo.getShapeBounds();
        float screenRatio = viewWidth / viewHeight;
        float imageRatio = rectF.width() / rectF.height();

        return getPositionMode() == 2
                ? (imageRatio > screenRatio
                        ? rectF.width() / viewWidth
                        : rectF.height() / viewHeight)
                : (imageRatio > screenRatio
                        ? rectF.height() / viewHeight
                        : rectF.width() / viewWidth);
    }

    @Nullable
    public RectF getScaledRect() {
        return ItemShapeUtils.createScaledRect(pathInfo, cellIndex, cellCount, outerBorder);
    }

    protected Path getBorderPath() {
        return ItemShapeUtils.createScaledPath(pathInfo, cellIndex, cellCount, borderWidth, outerBorder);
    }

    public VideoPathInfo getPathInfo() {
        return pathInfo;
    }

    @Override
    public void drawBorder(Canvas canvas) {
        // Nothing is drawn unless the cell is selected or highlighted.
        if (!selected && !highlighted) {
            return;
        }

        int borderColor = getBorderColor();
        strokePaint.setColor(borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);
        Path borderPath = getBorderPath();
        if (borderPath != null) {
            canvas.drawPath(borderPath, strokePaint);
        }
    }

    private int getBorderColor() {
        // Selected and highlighted gives the swap colour; selected alone gives the selected
        // colour; highlighted alone gives the normal colour.
        if (selected) {
            if (highlighted) {
                return swapBorderColor;
            }
            return selectedBorderColor;
        }
        return normalBorderColor;
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        ReportUtils.appendLog("ImageItem/Save");
        Canvas canvas = new Canvas(bitmap);
        drawFiltered(canvas);
    }

    private void drawFiltered(Canvas canvas) {
        ReportUtils.appendLog("ImageItem/Save");
        // Throws when the processed bitmap is not valid; the container's callers catch this and
        // report it.
        if (!ImageUtils.isBitmapValid(processedBitmap)) {
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }

        RectF unscaledRectF = new RectF(pathInfo.getShapeBounds());
        RectF scaledRectF = pathInfo.getScaledBounds(canvas.getWidth(), canvas.getHeight());
        Path scaledPath = pathInfo.createScaledShape(canvas.getWidth(), canvas.getHeight());

        // The longer side before and after scaling gives the zoom to the target canvas: bounds 400
        // wide scaled to 800 give realDiffScale 2.
        float oldScale = Math.max(unscaledRectF.width(), unscaledRectF.height());
        float newScale = Math.max(scaledRectF.width(), scaledRectF.height());

        float imageWidth = width;
        float imageHeight = height;
        float realDiffScale = 1.0f;

        Matrix mappedMatrix = new Matrix(matrix);
        // Maps the processed bitmap onto the original image size: a 2000-pixel-wide image
        // processed at 1000 gives an x scale of 2, so the matrix can stay in original-image units.
        mappedMatrix.preScale(imageWidth / processedBitmap.getWidth(),
                imageHeight / processedBitmap.getHeight(), 0, 0);
        realDiffScale *= newScale / oldScale;
        mappedMatrix.postScale(realDiffScale, realDiffScale, 0, 0);

        if (positionMode == 7) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        canvas.save();
        // The clip outline goes through the same mapped matrix as the shader, so clip and image
        // line up at export size.
        canvas.clipPath(ItemShapeUtils.createTransformedOutline(this, mappedMatrix));
        BitmapShader shader = new BitmapShader(processedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mappedMatrix);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(shader);
        canvas.drawPath(scaledPath, fillPaint);
        canvas.restore();
        // The processed bitmap is handed to ImageUtils.recycleBitmap only after drawPath has used
        // it.
        ImageUtils.recycleBitmap(processedBitmap);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    void setExtraFlagA(boolean extraFlagA) {
        this.extraFlagA = extraFlagA;
    }

    /**
     * 布局图片并偏移到路径区域的左上角
     */
    @Override
    public void updateMatrix() {
        if (isRotated90()) {
            // When rotated 90 degrees, width and height are passed swapped so the fit uses the
            // displayed shape of the image.
            layoutImage(layoutWidth, layoutHeight, height, width);
        } else {
            layoutImage(layoutWidth, layoutHeight, width, height);
        }
        // layoutImage lays the image out from the origin; this moves it onto the cell's bounds
        // inside the whole grid.
        matrix.postTranslate(pathInfo.getShapeBounds().left, pathInfo.getShapeBounds().top);
    }

    public void rotateImage(float degrees) {
        MatrixUtils.getScale(matrix);
        int imageWidth = width;
        int imageHeight = height;

        if (isRotated90()) {
            imageWidth = height;
            imageHeight = width;
        }

        // Rotates about the image's mapped centre, then recomputes mappedPoints from localPoints
        // so hit tests and borders follow the rotation. imageMatrix rotates about its own origin.
        matrix.postRotate(degrees, getMappedCenterX(), getMappedCenterY());
        matrix.mapPoints(mappedPoints, localPoints);

        imageMatrix.postRotate(degrees, 0, 0);
    }

    @Override
    protected boolean isLayoutValid() {
        // true only when cellIndex and cellCount equal this item's layoutWidth and layoutHeight
        // and the base check also passes.
        return cellIndex == super.layoutWidth
                && cellCount == super.layoutHeight
                && super.isLayoutValid();
    }

    @Override
    public void release() {
        // Same class-wide lock as draw, so the cache is not recycled mid-draw by this method.
        synchronized (GridImageItem.class) {
            if (bitmapCache != null) {
                bitmapCache.recycle();
            }
        }
    }
}
