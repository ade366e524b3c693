/*
 * Paints the layout background either as a solid colour (backgroundType 1) or as a blurred, scaled
 * image (backgroundType 2). The image comes either from a file uri through loadBitmap or from a
 * grid item's bitmaps through blurBitmap. Both paths pass through BitmapScaler.scaleBitmap with
 * blurLevel and the layout aspect ratio. draw shows the prepared bitmaps. drawToBitmap exports,
 * falling back to sourceBitmap (decoded in onSizeChanged), and afterwards hands sourceBitmap and
 * bitmap to recycleBitmap. saveState and restoreState round-trip the fields through the inherited
 * bundle.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.baseutils.utils.ErrorReporter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.TimeRecorder;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.google.gson.annotations.SerializedName;

import unnamed.BitmapScaler;

public class BackgroundItem extends BaseItem {

    //背景类型(图片背景或者纯色背景)
    @SerializedName("BGI_7")
    private int backgroundType;
    /**
     * Read from config. In type 2, the unset value -1 becomes 2. Zero makes calculateSampleSize
     * use the full layout, and -1 skips the source decode in onSizeChanged.
     */
    @SerializedName("BGI_6")
    private int blurLevel;

    /**
     * File path of the background image. setGridItem clears it so that prepareBitmaps uses the
     * grid branch; while null, drawImage applies no EXIF rotation.
     */
    @SerializedName("BGI_1")
    private String uri;
    /**
     * Set by loadBitmap and applied as a rotation about the origin before scaling.
     */
    @SerializedName("BGI_2")
    private int exifRotation = 0;
    /**
     * Original image size from the bounds-only decode, feeding both sample-size calculations.
     */
    @SerializedName("BGI_3")
    private int originalWidth = 0;
    @SerializedName("BGI_4")
    private int originalHeight = 0;
    /**
     * With no uri, makes draw show previewBitmap instead of bitmap.
     */
    @SerializedName("BGI_5")
    private boolean usePreview = false;
    /**
     * bitmap is the blurred image for drawing, previewBitmap is blurred from the grid's cached
     * bitmap, and sourceBitmap is the unblurred decode used for export.
     */
    private transient Bitmap bitmap;
    private transient Bitmap previewBitmap;
    private transient Bitmap sourceBitmap;

    private transient GridImageItem gridItem;

    public BackgroundItem(Context context) {
        super(context);

        blurLevel = GraphicsConfigFacade.getImageBgBlurLevel(context);
        backgroundType = GraphicsConfigFacade.getBackgroundMode(context);
        bgColor = GraphicsConfigFacade.getImageBgColor(context);
        // The defaulted level is also written back to config.
        if(backgroundType == 2 && blurLevel == -1){
            blurLevel = 2;
            GraphicsConfigFacade.setImageBgBlurLevel(context,blurLevel);
        }
    }

    public String getUri() {
        return uri;
    }

    public void setGridItem(GridImageItem gridItem) {
        uri = null;
        this.gridItem = gridItem;
    }

    public GridImageItem getGridItem(){
        return gridItem;
    }

    public int getBackgroundType(){
       return backgroundType;
    }

    void resetMatrix() {
        matrix.reset();
    }

    /**
     * An existing file wins. Otherwise, with a valid grid bitmap, rotation and the image matrix
     * are copied first, because blurBitmap reads both. The old bitmaps are recycled before being
     * replaced. With neither source nothing changes.
     */
    public void prepareBitmaps() {
        if (uri != null && FileUtils.exists(uri)) {
            bitmap = loadBitmap(PathUtils.pathToUri(uri));
        } else if (gridItem != null) {  // 拼图背景使用原始item的图片
            if (ImageUtils.isBitmapValid(gridItem.getBitmap())) {
                rotation = gridItem.getRotation();
                matrix.setValues(gridItem.getImageMatrixValues());
                ImageUtils.recycleBitmap(previewBitmap);
                ImageUtils.recycleBitmap(bitmap);
                previewBitmap = blurBitmap(gridItem.getCachedBitmap());
                bitmap = blurBitmap(gridItem.getBitmap());
            }
        }
    }

    private Bitmap blurBitmap(Bitmap bitmap) {
        // The 1.0f forces float division; for example 1080 / 1920 gives 0.5625.
        float aspectRatio = layoutWidth * 1.0f / layoutHeight;
        return BitmapScaler.scaleBitmap(bitmap, blurLevel, (int) rotation, matrix, aspectRatio, false);
    }

    /**
     * Two-pass decode: first bounds only, to learn the original size, then a sample size fitted to
     * the layout and a decode with one retry. Returns null if decoding fails.
     */
    private Bitmap loadBitmap(Uri uri) {
        exifRotation = ImageUtils.getExifRotationUri(context, uri);
        TimeRecorder.getInstance().logElapsed("get mExifRotate");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtils.decodeUri(context, uri, options);

        originalHeight = options.outHeight;
        originalWidth = options.outWidth;
        Logger.log("BackgroundItem", "mOriginalImageHeight=" + originalHeight + ", mOriginalImageWidth=" + originalWidth);

        options.inSampleSize = ImageUtils.calcSampleSize(layoutWidth, layoutHeight,
                originalWidth, originalHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmapUri = ImageUtils.decodeUriWithRetry(context, uri, options, 1);
        if (bitmapUri == null) {
            return null;
        }
        Matrix marix = new Matrix();
        if (exifRotation != 0) {
            marix.postRotate(exifRotation,0,0);
        }
        float aspectRatio = layoutWidth * 1.0f / layoutHeight;
        return BitmapScaler.scaleBitmap(bitmapUri, blurLevel, exifRotation, marix, aspectRatio, false);
    }

    @Override
    public int onSizeChanged(int layoutWidth, int layoutHeight) {
        // Decodes the unblurred source at a size suited to the blur level, for later use by
        // drawImage.
        if (uri != null && blurLevel != -1) {
            Uri pathToUri = PathUtils.pathToUri(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(layoutWidth, layoutHeight);
            sourceBitmap = ImageUtils.decodeUriWithRetry(context, pathToUri, options, 1);
        }
        // Passes the new size on to the grid item, then re-blurs its cached bitmap when that is
        // valid.
        if (gridItem != null) {
            gridItem.onSizeChanged(layoutWidth, layoutHeight);
            if (ImageUtils.isBitmapValid(gridItem.getCachedBitmap())) {
                bitmap = blurBitmap(gridItem.getCachedBitmap());
            }
        }
        return 0;
    }

    @Override
    public void drawToBitmap(Bitmap bitmap) {
        ReportUtils.appendLog("ImageItem/Save");
        Canvas canvas = new Canvas(bitmap);
        Paint blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setFilterBitmap(true);
        // drawImage copies matrix, so it is first set from the grid item or reset.
        if (ItemUtils.isGridImage(gridItem)) {
            matrix.setValues(gridItem.getImageMatrixValues());
        } else {
            matrix.reset();
        }
        if(backgroundType == 1){
            canvas.drawColor(bgColor);// 设置画布背景色
        }

        if(backgroundType == 2){
            drawImage(canvas, blurPaint);
        }

        // Runs after drawing; the fields keep their references.
        ImageUtils.recycleBitmap(sourceBitmap);
        ImageUtils.recycleBitmap(this.bitmap);
    }

    /**
     * If bitmap is not valid, builds it from sourceBitmap, adding the EXIF rotation for file
     * images. The result is stretched over the whole canvas.
     */
    private void drawImage(Canvas canvas, Paint rectPaint) {

        if (!ImageUtils.isBitmapValid(this.bitmap)) {
            Matrix mMediaMatrix = new Matrix(matrix);
            if (exifRotation != 0 && uri != null) {
                mMediaMatrix.postRotate(exifRotation, 0, 0);
            }
            float aspectRatio = layoutWidth * 1.0f / layoutHeight;
            if (ImageUtils.isBitmapValid(sourceBitmap)) {
                this.bitmap = BitmapScaler.scaleBitmap(sourceBitmap, blurLevel, exifRotation, mMediaMatrix, aspectRatio, false);
            }
        }
        if (ImageUtils.isBitmapValid(this.bitmap)) {
            Rect srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            RectF destRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(this.bitmap, srcRect, destRect, rectPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The class-wide lock serialises drawing across every BackgroundItem instance.
        synchronized (BackgroundItem.class) {
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if(backgroundType == 1){
                canvas.drawColor(bgColor);// 设置画布背景色
            }
            if (backgroundType == 2) {
                Bitmap blurBitmap = null;
                if (usePreview && uri == null) {
                    blurBitmap = previewBitmap;
                }
                else {
                    blurBitmap = bitmap;
                }
                if (ImageUtils.isBitmapValid(blurBitmap)) {
                    drawBlurBitmap(blurBitmap, canvas, rectPaint);
                }
            }
        }
    }

    /**
     * Stretches the bitmap over the layout size. A drawing exception is reported and swallowed, so
     * that frame simply has no image background.
     */
    private void drawBlurBitmap(Bitmap blurBitmap, Canvas canvas, Paint rectPaint) {
        Rect srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
        RectF destRect = new RectF(0, 0, layoutWidth, layoutHeight);
        try {
            canvas.drawBitmap(blurBitmap, srcRect, destRect, rectPaint);
        } catch (Exception e) {
            ErrorReporter.reportError(context, e, false, java.util.Collections.singletonList("blurBitmap=" + blurBitmap), false);
        }
    }

    @Override
    public RectF getBoundsRect() {
        // Always returns null for backgrounds.
        return null;
    }

    /**
     * When blurred, the target is capped at a 320 square. Example: layout 1080x1920 gives max
     * 1920, so calcSampleSize(320, 320, original size). Level 0 uses the full layout size.
     */
    private int calculateSampleSize(int layoutWidth, int frameHeight) {
        if(blurLevel != 0){
            int maxLength = Math.max(layoutWidth, frameHeight);
            int minLength = Math.min(320, maxLength);
            return ImageUtils.calcSampleSize(minLength, minLength, originalWidth, originalHeight);
        }else{
            return ImageUtils.calcSampleSize(layoutWidth, frameHeight, originalWidth, originalHeight);
        }
    }

    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putString("mUri", uri);
        stateBundle.putInt("mBackgroundType", backgroundType);
        stateBundle.putInt("BlurBgOrgImageWidth", originalWidth);
        stateBundle.putInt("BlurBgOrgImageHeight", originalHeight);
        stateBundle.putInt("BlurLevel", blurLevel);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Runs after the base restore; an empty bundle keeps the current values. Missing keys fall
        // back to type 2 and blur -1.
        if (stateBundle.size() <= 0) {
            return;
        }
        uri = stateBundle.getString("mUri");
        backgroundType = stateBundle.getInt("mBackgroundType", 2);
        blurLevel = stateBundle.getInt("BlurLevel", -1);
        originalWidth = stateBundle.getInt("BlurBgOrgImageWidth", 0);
        originalHeight = stateBundle.getInt("BlurBgOrgImageHeight", 0);
    }

    /**
     * Recycles and drops only the two display bitmaps; sourceBitmap is handled in drawToBitmap.
     */
    @Override
    public void release() {
        ImageUtils.recycleBitmap(bitmap);
        ImageUtils.recycleBitmap(previewBitmap);
        bitmap = null;
        previewBitmap = null;
    }
}
