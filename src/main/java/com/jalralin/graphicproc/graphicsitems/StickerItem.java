/*
 * Holds an image sticker loaded from a URI, placed on the layout through the inherited `matrix`,
 * and drawn to the screen, to export bitmaps and to an OpenGL vertex matrix. `loadSticker` sets
 * size, scale and placement, then calls `updateBounds`, `updateGlMatrix` and `updateTransition` in
 * that order; the GL step maps the points that `updateBounds` just wrote. The bitmap is not kept:
 * each draw reloads it from `EmojiLoader`'s cache by the stored path. `setMaxTime` advances
 * `transformHelper`, whose matrix, alpha and mask bitmap shape `draw`.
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
import android.net.Uri;

import com.jalralin.baseutils.utils.Analytics;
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

import unnamed.EmojiLoader;
import unnamed.ImageSize;

public class StickerItem extends BorderItem implements Comparable {

    /**
     * Set by `loadSticker` or `restoreState`. `draw`, `drawToBitmap`, `createBitmap` and
     * `compareArea` all parse it back with `Uri.parse`.
     */
    @SerializedName("SI_1")
    private String mEmojiPath;

    /**
     * Scratch matrix reused by `draw` to combine placement, flip and animation each frame.
     */
    @SerializedName("SI_2")
    private Matrix mMatrixInternal;

    @SerializedName("SI_3")
    private float mWidth;

    @SerializedName("SI_4")
    private float mHeight;

    /**
     * Ten floats as x,y pairs: four corners and the centre of the bare bitmap, without padding, in
     * bitmap pixels. `updateGlMatrix` maps them into `mTransformedPoints`.
     */
    @SerializedName("SI_5")
    private float[] mOriginalPoints;

    @SerializedName("SI_6")
    private float[] mTransformedPoints;

    /**
     * Transient, so Gson skips the paints; only the constructor creates them.
     */
    private transient Paint mBitmapPaint;
    private transient Paint mStrokePaint;
    /**
     * DST_OUT erases destination pixels wherever the source is opaque, so the animation mask cuts
     * holes in the sticker drawn before it.
     */
    private transient Paint mMaskPaint;
    /** The canvas's width/height ratio when the sticker was made. */
    private transient float mRatio;

    @Override
    public int compareTo(Object o) {
        // The cast throws `ClassCastException` for anything that is not a `StickerItem`.
        return compareArea((StickerItem) o);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public StickerItem(Context context) {
        super(context);

        mOriginalPoints = new float[10];
        mTransformedPoints = new float[10];

        mMatrixInternal = new Matrix();
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBitmapPaint.setColor(context.getResources().getColor(R.color.text_bound_color));
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(context.getResources().getColor(R.color.text_bound_color));
        mStrokePaint.setStyle(Paint.Style.STROKE);

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mMaskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mMaskPaint.setFilterBitmap(true);

        borderModel = GraphicsConfigFacade.getStickerAnimationProperty(context);
    }

    /**
     * `mEmojiPath` is overwritten before validation, so a failed load returns false with the new
     * path stored and the matrix untouched.
     */
    public boolean loadSticker(Uri uri) {
        mEmojiPath = uri != null ? uri.toString() : null;
        Bitmap bitmap = EmojiLoader.loadCachedBitmap(context, uri);
        if (!ImageUtils.isBitmapValid(bitmap)) {
            Logger.log("StickerItem", "Load Emoji Failed!");
            Analytics.logEvent(context, "EmojiItem", "LoadEmoji", "Failed");
            return false;
        }
        scale = EmojiLoader.getStickerScale(context, mEmojiPath, layoutWidth, new ImageSize(bitmap.getWidth(), bitmap.getHeight()));
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        // Padding is kept in bitmap space, so dividing by scale keeps it the same size on screen.
        // For example, padding 20 at scale 2 becomes 10 units, which the matrix shows as 20 px;
        // the `int` cast truncates.
        padding = (int) (padding / scale);
        matrix.reset();
        if (mEmojiPath.contains("right_top_corner_mark")) {
            // Puts the bitmap's top-right at the layout's top-right, then scales about
            // `(layoutWidth, 0)` so that corner stays pinned. With `layoutWidth` 1000, width 200
            // and scale 0.5, the left edge goes 800 → 900 and the right edge stays at 1000.
            matrix.postTranslate(layoutWidth -
                    mWidth, 0);
            matrix.postScale((float) scale, (float) scale, layoutWidth, 0);
        } else {
            // Other stickers are centred, shifted by a small random dp offset. The offset is
            // divided by scale because `postScale` multiplies it back, so on screen it is `dx` px.
            int dx = DimensionUtils.dpToPx(context, GeometryUtils.randomInt(0, 5));
            int dy = DimensionUtils.dpToPx(context, GeometryUtils.randomInt(0, 5));
            matrix.postTranslate((layoutWidth - mWidth) / 2 -
                    (int) (dx / scale), (layoutHeight - mHeight) / 2 -
                    (int) (dy / scale));
            // Scaling about the layout centre keeps the centred bitmap centred.
            matrix.postScale((float) scale, (float) scale,
                    layoutWidth / 2, layoutHeight / 2);
        }
        // Bounds are computed before the GL matrix because updateGlMatrix maps mOriginalPoints
        // through matrix.
        updateBounds();
        RectF rect = new RectF(0, 0, mWidth, mHeight);
        RectF result = new RectF();
        matrix.mapRect(result, rect);
        updateGlMatrix();
        updateTransition();
        return true;
    }

    public void updateTransition() {
        // The animation model and helper work in unscaled bitmap pixels, the same space `draw`
        // uses after concatenating `matrix`.
        borderModel.width = mWidth;
        borderModel.height = mHeight;
        transformHelper.setBounds(new RectF(0, 0, mWidth, mHeight));
    }

    @Override
    public void setMaxTime(long maxTime) {
        super.setMaxTime(maxTime);
        if (transformHelper.getClip() == null) {
            updateTransition();
        } else {
            long currentTime;
            // looping animations repeat over duration plus interval
            if (borderModel.loopType != 0 && maxTime <= getEndTime()) {
                currentTime = (maxTime - startTime) % (borderModel.loopDuration +
                        borderModel.loopInterval);
            } else {
                currentTime = maxTime;
            }
            transformHelper.applyTimeline(startTime, getEndTime(), currentTime);
        }
    }

    public String getPath() {
        return mEmojiPath;
    }

    public Uri getUri() {
        return mEmojiPath != null ? Uri.parse(mEmojiPath) : null;
    }

    /**
     * Builds `localPoints` as the bitmap box grown on every side by padding plus border. For
     * example, width 100, padding 10 and border 2 give corners from -12 to 112.
     */
    private void updateBounds() {
        float oldWidth = localPoints[2] - localPoints[0];
        float oldHeight = localPoints[5] - localPoints[1];
        float w = mWidth + (padding + borderWidth) * 2;
        float h = mHeight + (padding + borderWidth) * 2;
        // 左上角点
        localPoints[0] = -(padding + borderWidth);
        localPoints[1] = -(padding + borderWidth);
        // 右上角点
        localPoints[2] = localPoints[0] + w;
        localPoints[3] = -(padding + borderWidth);
        // 右下角点
        localPoints[4] = localPoints[0] + w;
        localPoints[5] = localPoints[1] + h;
        // 左下角点
        localPoints[6] = -(padding + borderWidth);
        localPoints[7] = localPoints[1] + h;
        // border center point
        localPoints[8] = localPoints[0] + w / 2;
        localPoints[9] = localPoints[1] + h / 2;

        // left-top point
        mOriginalPoints[1] = 0;
        // 右上角点
        mOriginalPoints[2] = mWidth;
        // 右上角点
        mOriginalPoints[3] = 0;
        // 右下角点
        mOriginalPoints[4] = mWidth;
        mOriginalPoints[5] = mHeight;
        // 左下角点
        mOriginalPoints[6] = 0;
        mOriginalPoints[7] = mHeight;
        // 中心点
        mOriginalPoints[8] = mWidth / 2;
        mOriginalPoints[9] = mHeight / 2;

        // When the box size changes, pre-translating by half the change keeps its centre fixed.
        // For example, 124 → 144 shifts by -10. The step is skipped while the old box has zero
        // width or height.
        if (oldWidth != 0 && oldHeight != 0) {
            matrix.preTranslate((oldWidth - w) / 2, (oldHeight - h) / 2);
        }
        // `mappedPoints` receives the padded box in layout coordinates.
        matrix.mapPoints(mappedPoints, localPoints);
    }

    /**
     * Draws into an offscreen layer the size of the canvas, so the DST_OUT mask erases only the
     * sticker, not what lies beneath. Returns the save count for `restoreToCount`.
     */
    private int saveLayer(Canvas canvas) {
        scratchRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (VersionUtils.supportsDefaultSaveLayer()) {
            return canvas.saveLayer(scratchRect, null);
        }
        return canvas.saveLayer(scratchRect, null, Canvas.ALL_SAVE_FLAG);
    }

    public float getWidth() {
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        // Concat order matters: `matrix` is outermost, flips mirror about the padded box centre,
        // and the animation matrix applies to points first.
        int saveFlags = saveLayer(canvas);
        mMatrixInternal.set(matrix);
        mMatrixInternal.preScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, localPoints[8],
                localPoints[9]);
        mMatrixInternal.preConcat(transformHelper.getMatrix());
        canvas.concat(mMatrixInternal);
        canvas.setDrawFilter(drawFilter);
        Uri uri = Uri.parse(mEmojiPath);
        Bitmap emojiBitmap = EmojiLoader.loadCachedBitmap(context, uri);
        if (ImageUtils.isBitmapValid(emojiBitmap)) {
            // Helper alpha runs from 0 to 1 and is mapped to 0–255; for example, 0.5 gives 127.
            mBitmapPaint.setAlpha((int) (transformHelper.getAlpha() * 255));
            if (selected) {
                mBitmapPaint.setStyle(Paint.Style.STROKE);
                // Stroke widths are divided by the scale because the canvas already carries
                // matrix; this keeps the stroke at borderWidth on screen.
                mBitmapPaint.setStrokeWidth((float) (borderWidth / scale));
                canvas.drawBitmap(emojiBitmap, 0, 0, mBitmapPaint);
            } else {
                canvas.drawBitmap(emojiBitmap, 0, 0, mBitmapPaint);
            }
            if (transformHelper.getBitmap() != null) {
                // The mask is stretched into the helper's bounds, which `updateTransition` sets to
                // the bitmap rectangle.
                canvas.drawBitmap(transformHelper.getBitmap(), null, transformHelper.getBounds(), mMaskPaint);
            }
        }
        // Restoring composites the layer, with the mask already applied, onto the canvas.
        canvas.restoreToCount(saveFlags);
    }

    @Override
    public void drawBorder(Canvas canvas) {
        if (selected) {
            canvas.save();
            canvas.concat(matrix);
            canvas.setDrawFilter(drawFilter);
            mStrokePaint.setStrokeWidth((float) (borderWidth / scale));
            RectF rectF = new RectF(localPoints[0], localPoints[1], localPoints[4], localPoints[5]);
            canvas.drawRoundRect(rectF, (float) (roundCornerWidth / scale), (float) (roundCornerWidth / scale), mStrokePaint);
            canvas.restore();
        }
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        ReportUtils.appendLog("EmojiItem/Save");
        Canvas canvas = new Canvas(bitmap);
        Matrix overlapSpaceMatrix = new Matrix(matrix);

        overlapSpaceMatrix.preScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, localPoints[8], localPoints[9]);
        float ratio = (float) bitmap.getWidth() / layoutWidth;
        overlapSpaceMatrix.postScale(ratio, ratio, 0, 0);
        canvas.save();
        // `setMatrix` replaces the canvas matrix rather than combining with it.
        canvas.setMatrix(overlapSpaceMatrix);
        canvas.setDrawFilter(drawFilter);
        Uri uri = Uri.parse(mEmojiPath);
        Bitmap emojiBitmap = EmojiLoader.loadCachedBitmap(context, uri);
        if (ImageUtils.isBitmapValid(emojiBitmap)) {
            canvas.drawBitmap(emojiBitmap, 0, 0, mBitmapPaint);
        }
        canvas.restore();
    }

    @Override
    public Bitmap createBitmap(Matrix matrixInternal, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrixInternal);
        canvas.setDrawFilter(drawFilter);
        Uri uri = Uri.parse(mEmojiPath);
        Bitmap emojiBitmap = EmojiLoader.loadCachedBitmap(context, uri);
        if (ImageUtils.isBitmapValid(emojiBitmap)) {
            canvas.drawBitmap(emojiBitmap, 0, 0, mBitmapPaint);
        }
        return bitmap;
    }

    @Override
    public void release() {
        synchronized (StickerItem.class) {

        }
    }

    /**
     * Compares sample size times width, not a true area. Example: 2 × 100 = 200 against 1 × 150 =
     * 150 returns 1.
     */
    public int compareArea(StickerItem stickerItem) {
        float area1, area2;
        float scale1 = EmojiLoader.getSampleSize(Uri.parse(mEmojiPath));
        area1 = scale1 * getWidth();
        float scale2 = EmojiLoader.getSampleSize(stickerItem.getUri());
        area2 = scale2 * stickerItem.getWidth();
        if (area1 == area2) {
            return 0;
        } else if (area1 < area2) {
            return -1;
        } else if (area1 > area2) {
            return 1;
        }
        // Reached only when an operand is NaN, since every ordered pair returns above.
        return 0;
    }

    @Override
    public void saveState() {
        super.saveState();

        // Only the path is added on top of the base state.
        stateBundle.putString("StickerPath", mEmojiPath);
    }

    @Override
    public void restoreState() {
        super.restoreState();

        // An empty bundle leaves the current path in place.
        if (stateBundle.size() <= 0) {
            return;
        }

        mEmojiPath = stateBundle.getString("StickerPath");
    }

    /**
     * Distance between the mapped top-left and top-right points is the on-screen width; `/ mWidth
     * * mWidth` cancels out. It is measured in layout heights, so 300 px on a layout 1000 high
     * gives 0.3.
     */
    public float getNormalizedWidth() {
        return GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1],
                mTransformedPoints[2], mTransformedPoints[3]) / mWidth * mWidth / layoutHeight;
    }

    public float getNormalizedHeight() {
        // On-screen width scaled by the bitmap's aspect ratio. With 200×100 at 300 px wide, the
        // height is 150 / 1000 = 0.15.
        return GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1],
                mTransformedPoints[2], mTransformedPoints[3]) / mWidth * mHeight / layoutHeight;
    }

    /**
     * Fills `vertices` with the product T·R·S, so vertices are scaled, then rotated, then
     * translated. Both axes are divided by `layoutHeight`, so one unit spans half the layout
     * height. For example, a centre at (700, 500) on a 1000×1000 layout translates x by 0.4. Y is
     * negated because screen y grows downward.
     */
    public void updateGlMatrix() {
        matrix.mapPoints(mTransformedPoints, mOriginalPoints);

        float width = GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1], mTransformedPoints[2], mTransformedPoints[3]);
        float height = mWidth;

        MatrixUtils.setIdentity(vertices);
        android.opengl.Matrix.translateM(vertices, 0,
                (mTransformedPoints[8] - layoutWidth / 2.0f) * 2.0f / layoutHeight,
                -(mTransformedPoints[9] - layoutHeight / 2.0f) * 2.0f / layoutHeight,
                0.0f);
        android.opengl.Matrix.rotateM(vertices, 0, -getRelativeRotation(), 0, 0, 1);
        android.opengl.Matrix.scaleM(vertices, 0, getNormalizedWidth(), getNormalizedHeight(), 1f);
    }

    public boolean isEditable() {
        return true;
    }
}
