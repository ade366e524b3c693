/*
 * Displays a sticker that plays a sequence of frame images over time. setFrameProvider must come
 * before setPaths, because setPaths asks the provider for the frame size and fails without it.
 * setPaths then sizes the item to a quarter of the layout width, centres it with a small random
 * offset, and refreshes the points, the OpenGL matrix and the bounds. setMaxTime advances the
 * playback time and the timeline of transformHelper. draw picks the frame for that time and
 * renders it into its own layer so that a DST_OUT mask can cut it.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.BorderItemUtils;
import unnamed.ImageSize;

/**
 * 支持序列帧图片动画显示的Item
 */

public class AnimationItem extends BorderItem {
    /**
     * Native frame size in pixels as reported by the provider; the item's local coordinates span
     * 0..bitmapWidth by 0..bitmapHeight.
     */
    @SerializedName("AI_1")
    private float bitmapWidth;
    @SerializedName("AI_2")
    private float bitmapHeight;
    /**
     * Ordered frame paths; getCurrentFrame turns the current time into an index into this list.
     */
    @SerializedName("AI_3")
    private List<String> framePaths;
    /**
     * Key passed to the provider's getSize to look up the frame dimensions.
     */
    @SerializedName("AI_4")
    private String pathKey;
    /**
     * Five (x,y) pairs for the unpadded frame: top-left, top-right, bottom-right, bottom-left,
     * then centre. updateGlMatrix maps them into mappedBitmapPoints.
     */
    @SerializedName("AI_7")
    private float[] bitmapPoints = new float[10];
    @SerializedName("AI_8")
    private float[] mappedBitmapPoints = new float[10];
    /**
     * Scratch matrix rebuilt on every draw from matrix, the flips and the transform helper.
     */
    @SerializedName("AI_6")
    private Matrix drawMatrix = new Matrix();

    /**
     * Source of frame sizes and bitmaps; while null, setPaths fails and no frame is drawn.
     */
    private transient BorderItemUtils.ResourceProvider frameProvider;
    private transient Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private transient Paint borderPaint;
    /**
     * DST_OUT erases destination pixels wherever the mask is opaque; draw confines this to the
     * item's own layer.
     */
    private transient Paint maskPaint;

    public AnimationItem(Context context) {
        super(context);
        bitmapPaint.setColor(this.context.getResources().getColor(R.color.text_bound_color));
        bitmapPaint.setStyle(Paint.Style.STROKE);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(this.context.getResources().getColor(R.color.text_bound_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setFilterBitmap(true);
        // Supplies loopType, loopDuration and loopInterval for setMaxTime, and receives the frame
        // size in updateBounds.
        borderModel = GraphicsConfigFacade.getStickerAnimationProperty(context);
    }

    public void setFrameProvider(BorderItemUtils.ResourceProvider frameProvider) {
        this.frameProvider = frameProvider;
    }

    public boolean isAnimating() {
        return false;
    }

    /**
     * Returns false and leaves all state untouched when the list is null or empty, the provider is
     * missing, or the reported size is not positive.
     */
    public boolean setPaths(String pathKey, List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            Logger.log("AnimationItem", "setPaths failed: paths invalid");
            return false;
        }
        ImageSize size = frameProvider != null ? frameProvider.getSize(pathKey) : null;
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            Logger.log("AnimationItem", "setPaths failed: size invalid");
            return false;
        }
        this.framePaths = paths;
        this.pathKey = pathKey;
        //缩放为幕布宽度的0.25
        this.scale = layoutWidth * 0.25f / Math.max(size.getWidth(), size.getHeight());
        bitmapWidth = size.getWidth();
        bitmapHeight = size.getHeight();
        // Padding is stored in local units, so dividing by scale makes it come back to its pixel
        // size once the matrix scales it; the int cast truncates.
        padding = (int) (padding / scale);
        Logger.log("AnimationItem", "mBitmapWidth:" + bitmapWidth + "/mBitmapHeight:" + bitmapHeight);
        matrix.reset();

        // Random 0 to 5 dp shifts, in pixels. Dividing them by scale below means that after
        // scaling they move the item up and left by about that many pixels.
        int tx = DimensionUtils.dpToPx(context, GeometryUtils.randomInt(0, 5));
        int ty = DimensionUtils.dpToPx(context, GeometryUtils.randomInt(0, 5));

        // First centre the frame in the layout, then scale about the layout centre so the centre
        // stays put. Example: layout 1080x1920, frame 400x200, no offset: translation (340, 860),
        // and the frame centre sits at (540, 960) before and after scaling.
        float transX = ((layoutWidth - bitmapWidth) / 2) - (int) (tx / scale);
        float transY = ((layoutHeight - bitmapHeight) / 2) - (int) (ty / scale);
        matrix.postTranslate(transX, transY);
        matrix.postScale((float) scale, (float) scale, layoutWidth / 2, layoutHeight / 2);
        // Order matters: updatePoints builds localPoints for the new size, updateGlMatrix reads
        // the finished matrix, and updateBounds passes the size on.
        updatePoints();
        updateGlMatrix();
        updateBounds();
        return true;
    }

    @Override
    public void release() {
    }

    /**
     * Gives borderModel and the transform helper the unpadded frame rectangle in local
     * coordinates.
     */
    public void updateBounds() {
        borderModel.width = bitmapWidth;
        borderModel.height = bitmapHeight;
        transformHelper.setBounds(new RectF(0, 0, bitmapWidth, bitmapHeight));
    }

    @Override
    public void setMaxTime(long currentTimeModel) {
        // The stored maxTime is also the time getCurrentFrame uses to choose the frame.
        super.setMaxTime(currentTimeModel);
        if (transformHelper.getClip() == null) {
            updateBounds();
        } else {
            long clampCurrent = currentTimeModel;
            // While the current time is within the clip, the animation clock loops every duration
            // plus interval, measured from startTime; after the clip end the raw time is passed
            // through.
            if (borderModel.loopType != 0 && currentTimeModel <= getEndTime()) {
                // Example: startTime 1000, loopDuration 500, loopInterval 250, current 2900 gives
                // (1900) % 750 = 400. Duration plus interval must be non-zero here, or the long
                // modulo throws ArithmeticException.
                clampCurrent = (currentTimeModel - startTime) % (borderModel.loopDuration + borderModel.loopInterval);
            }
            transformHelper.applyTimeline(startTime, getEndTime(), clampCurrent);
        }
    }

    public String getPathKey() {
        return pathKey;
    }

    public List<String> getFramePaths() {
        return framePaths;
    }

    public int getFrameCount() {
        // Zero until setPaths succeeds.
        return framePaths != null ? framePaths.size() : 0;
    }

    /**
     * Rebuilds localPoints as the frame box grown by padding + borderWidth on every side, in the
     * same corner order as bitmapPoints. Example: frame 100x50, padding 10, border 2 gives x from
     * -12 to 112, y from -12 to 62, centre (50, 25).
     */
    private void updatePoints() {
        // The old box size is read before being overwritten so the centre can be kept below.
        float oldWidth = localPoints[2] - localPoints[0];
        float oldHeight = localPoints[5] - localPoints[1];
        float scaledBitmapWidth = bitmapWidth + (padding + borderWidth) * 2;
        float scaledBitmapHeight = bitmapHeight + (padding + borderWidth) * 2;
        localPoints[0] = -(padding + borderWidth);
        localPoints[1] = -(padding + borderWidth);
        localPoints[2] = localPoints[0] + scaledBitmapWidth;
        localPoints[3] = -(padding + borderWidth);
        localPoints[4] = localPoints[0] + scaledBitmapWidth;
        localPoints[5] = localPoints[1] + scaledBitmapHeight;
        localPoints[6] = -(padding + borderWidth);
        localPoints[7] = localPoints[1] + scaledBitmapHeight;
        localPoints[8] = localPoints[0] + scaledBitmapWidth / 2;
        localPoints[9] = localPoints[1] + scaledBitmapHeight / 2;

        bitmapPoints[0] = 0;
        bitmapPoints[1] = 0;
        bitmapPoints[2] = bitmapWidth;
        bitmapPoints[3] = 0;
        bitmapPoints[4] = bitmapWidth;
        bitmapPoints[5] = bitmapHeight;
        bitmapPoints[6] = 0;
        bitmapPoints[7] = bitmapHeight;
        bitmapPoints[8] = bitmapWidth / 2;
        bitmapPoints[9] = bitmapHeight / 2;

        // On the first call localPoints are all zero and nothing moves. Later, the pre-translation
        // by half the size change keeps the box centred. Example: old width 124, new width 144
        // shifts x by -10 local units.
        if (oldWidth != 0f && oldHeight != 0f) {
            matrix.preTranslate((oldWidth - scaledBitmapWidth) / 2f, (oldHeight - scaledBitmapHeight) / 2f);
        }
        matrix.mapPoints(mappedPoints, localPoints);
    }

    /**
     * Needs framePaths to be set, since it calls size() on it. maxTime is first raised to
     * startTime so the time slot never lies before the start. An index outside the list yields
     * null.
     */
    private Bitmap getCurrentFrame() {
        if (startTime > maxTime) {
            maxTime = startTime;
        }
        long currentFrame = BorderItemUtils.getTimeSlot(startTime,maxTime,framePaths.size());
        if (currentFrame < 0 || currentFrame >= framePaths.size()) {
            return null;
        }
        String bitmapPath = framePaths.get((int) currentFrame);
        return frameProvider != null ? frameProvider.getBitmap(bitmapPath) : null;
    }

    /**
     * Saves a layer the size of the whole canvas so the DST_OUT mask erases only this item's
     * pixels. Newer canvas APIs take no flags; older ones get ALL_SAVE_FLAG. The returned count is
     * for restoreToCount.
     */
    private int saveBitmapLayer(Canvas canvas) {
        scratchRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

        if (VersionUtils.hasNewCanvasApi()) {
            return canvas.saveLayer(scratchRect, null);
        }
        return canvas.saveLayer(scratchRect, null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        int restoreCount = saveBitmapLayer(canvas);

        // pre-operations apply first to local coordinates: the transform helper's matrix, then the
        // flip about the local centre, then the item matrix.
        drawMatrix.set(matrix);
        drawMatrix.preScale(flipHorizontal ? -1.0f : 1.0f,
                flipVertical ? -1.0f : 1.0f,
                localPoints[8],
                localPoints[9]);
        drawMatrix.preConcat(transformHelper.getMatrix());
        canvas.concat(drawMatrix);
        canvas.setDrawFilter(drawFilter);

        Bitmap bitmap = getCurrentFrame();
        if (ImageUtils.isBitmapValid(bitmap)) {
            // The helper's alpha runs 0..1; for example 0.5 becomes 127 after the int cast.
            bitmapPaint.setAlpha((int) (transformHelper.getAlpha() * 255));
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            if (transformHelper.getBitmap() != null) {
                // The mask is stretched over the helper's bounds in the same local space, and only
                // when a frame was drawn.
                canvas.drawBitmap(transformHelper.getBitmap(), null, transformHelper.getBounds(), maskPaint);
            }
        }

        // Composites the layer back and undoes the concatenated matrix.
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public void drawBorder(Canvas canvas) {
        // Drawn only while selected, using the plain item matrix with no flip and no helper
        // transform.
        if (!selected) {
            return;
        }

        canvas.save();
        canvas.concat(matrix);
        canvas.setDrawFilter(drawFilter);

        // Stroke width and corner radius are divided by scale so that, after the matrix scales
        // them, they come out near their pixel values.
        borderPaint.setStrokeWidth((float) (borderWidth / scale));

        // Top-left and bottom-right corners of the padded local box.
        RectF rectF = new RectF(localPoints[0], localPoints[1], localPoints[4], localPoints[5]);
        canvas.drawRoundRect(rectF, (float) (roundCornerWidth / scale), (float) (roundCornerWidth / scale), borderPaint);

        canvas.restore();
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        ReportUtils.appendLog("EmojiItem/Save");
        Canvas canvas = new Canvas(bitmap);

        // Export path: draws only the current frame, without the helper's matrix, alpha or mask.
        Matrix saveMatrix = new Matrix(matrix);

        saveMatrix.preScale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f : 1.0f, localPoints[8], localPoints[9]);

        // Maps layout coordinates to the output size, applied last about the origin. Example:
        // layoutWidth 1080 and a 2160-wide bitmap give 2x.
        float scaledSize = (float) bitmap.getWidth() / layoutWidth;
        saveMatrix.postScale(scaledSize, scaledSize, 0, 0);

        canvas.save();
        canvas.setMatrix(saveMatrix);
        canvas.setDrawFilter(drawFilter);
        Bitmap bitmap1 = getCurrentFrame();
        if (ImageUtils.isBitmapValid(bitmap1)) {
            canvas.drawBitmap(bitmap1, 0, 0, bitmapPaint);
        }
        canvas.restore();
    }

    /**
     * Length in pixels of the mapped top edge of the frame. The bitmapWidth factors cancel, so the
     * result is that length divided by layoutHeight.
     */
    public float getScaleX() {
        float scale = GeometryUtils.distance(mappedBitmapPoints[0], mappedBitmapPoints[1],
                mappedBitmapPoints[2], mappedBitmapPoints[3]);
        return scale / bitmapWidth * bitmapWidth / layoutHeight;
    }

    public float getScaleY() {
        float scale = GeometryUtils.distance(mappedBitmapPoints[0], mappedBitmapPoints[1],
                mappedBitmapPoints[2], mappedBitmapPoints[3]);
        // Same edge length, converted to height through the frame's aspect ratio. Example: edge
        // 270, frame 400x200, layoutHeight 1920 gives X 0.1406 and Y 0.0703.
        return scale / bitmapWidth * bitmapHeight / layoutHeight;
    }

    @Override
    public Bitmap createBitmap(Matrix matrix, int width, int height) {
        // Always returns null for this item.
        return null;
    }

    /**
     * Builds the OpenGL model matrix in vertices from the current matrix, so it must run after any
     * change to matrix. The centre's offset from the layout centre has its y negated and both axes
     * scaled by 2 / layoutHeight. Example: centre (640, 960) in a 1080x1920 layout gives x 100 * 2
     * / 1920 ≈ 0.104 and y 0. The matrix is then rotated about z by the negated relative rotation
     * and scaled by getScaleX and getScaleY.
     */
    public void updateGlMatrix() {
        matrix.mapPoints(mappedBitmapPoints, bitmapPoints);
        GeometryUtils.distance(
                mappedBitmapPoints[0], mappedBitmapPoints[1],
                mappedBitmapPoints[2], mappedBitmapPoints[3]);

        MatrixUtils.setIdentity(vertices);
        float translateX = (mappedBitmapPoints[8] - layoutWidth / 2f);
        float translateY = -(mappedBitmapPoints[9] - layoutHeight / 2f);
        android.opengl.Matrix.translateM(vertices, 0, translateX * 2f / layoutHeight, translateY * 2f / layoutHeight, 0);
        android.opengl.Matrix.rotateM(vertices, 0, -getRelativeRotation(), 0.0f, 0.0f, 1.0f);
        android.opengl.Matrix.scaleM(vertices, 0, getScaleX(), getScaleY(), 1);
    }
}
