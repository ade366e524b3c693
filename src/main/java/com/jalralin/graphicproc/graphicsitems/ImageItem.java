/*
 * Loads one image file into a bitmap and fits it into the item's layout through matrix.
 * decodeImage reads the EXIF rotation and the source bounds. It then reuses a bitmap from
 * ImageCache, or decodes one at a sample size chosen from the larger layout side, and seeds the
 * crop filter with the EXIF rotation. Next it runs applyFilters: the crop filter, an optional cut
 * of the width to a multiple of 8, then the GPU filter, storing each result in bitmapCache. width
 * and height then follow the filtered bitmap, and layoutImage rebuilds matrix from them;
 * refreshImage and onSizeChanged decode again later.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcelable;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.MemoryUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.baseutils.utils.TimeRecorder;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.filter.ISGPUFilter;
import com.google.gson.annotations.SerializedName;

import jp.co.cyberagent.android.gpuimage.GPUImageUtils;

import unnamed.DecodeErrorState;
import unnamed.ImageCache;

/**
 * Base for an item drawn from one image file: it decodes the file at a sample size picked from the
 * layout, applies the crop filter and then the GPU filter, and fits the result into the layout
 * through matrix.
 */
public abstract class ImageItem extends BaseItem {

    /**
     * Path of the source image; PathUtils turns it into a Uri before every decode, and that Uri's
     * path is the ImageCache key.
     */
    @SerializedName("II_1")
    protected String fileUri;

    /**
     * Read from EXIF in decodeImage; it is only used to seed the crop filter matrix while that
     * filter is uncropped and still has an identity matrix.
     */
    @SerializedName("II_2")
    protected int mExifRotate;

    /**
     * Size of the current filtered bitmap, not of the source file; localPoints, getBoundsRect and
     * the layout matrix are built from these.
     */
    @SerializedName("II_3")
    protected int width;

    @SerializedName("II_4")
    protected int height;

    /**
     * Stay 0 until decodeImage runs; the sample size math in onSizeChanged and reloadImage reads
     * them and never sets them.
     */
    @SerializedName("II_5")
    protected int mOriginalImageWidth;  //decoded bounds of the source image

    @SerializedName("II_6")
    protected int mOriginalImageHeight; //decoded bounds of the source image

    /**
     * Sample size of the last decode; when a bitmap comes from ImageCache no decode happens, so
     * this stored value is reported instead.
     */
    @SerializedName("II_7")
    protected int mSampleSize;

    /**
     * Defaults to 1; here it is only stored, read and saved.
     */
    @SerializedName("II_8")
    protected float outerBorder;

    /**
     * Separate from the inherited matrix; in this class only resetMatrix and getImageMatrixValues
     * use it.
     */
    @SerializedName("II_9")
    protected Matrix imageMatrix;

    /**
     * Chooses the extra step in applyScaleAndTranslate: 2 fills the layout, 3 and 4 pin the
     * top-left corner, 5 and 6 pin the bottom-right corner, and any other value keeps the centred
     * fit.
     */
    @SerializedName("II_10")
    protected int positionMode;

    // GPU filter
    @SerializedName("II_11")
    protected ISGPUFilter mGPUFilter;

    // CropFilter
    @SerializedName("II_12")
    protected ISCropFilter mCropFilter;


    /**
     * Holds the working bitmap; applyFilters, cacheBitmap and getBitmap go through it, and
     * recycling in onSizeChanged and release is done under the ImageItem class lock.
     */
    protected transient NativeBitmap bitmapCache;

    // bitmap produced by the last onSizeChanged
    protected transient Bitmap processedBitmap;

    public ImageItem(Context context) {
        super(context);
        mExifRotate = 0;
        mOriginalImageWidth = 0;
        mOriginalImageHeight = 0;
        mSampleSize = 0;
        outerBorder = 1;
        imageMatrix = new Matrix();
        positionMode = 1;
        mGPUFilter = new ISGPUFilter();
        mCropFilter = new ISCropFilter();
        bitmapCache = new NativeBitmap();
        // Native storage is turned off in collage mode.
        bitmapCache.setNativeEnabled(!GraphicsConfigFacade.isCollageMode(context));
    }

    /**
     * Decodes for the current layout size. Any Exception is logged and becomes false, but an Error
     * such as an OutOfMemoryError thrown outside the filter step still propagates.
     */
    public boolean initialize() {
        try {
            return decodeImage(layoutWidth, layoutHeight);
        } catch (Exception e) {
            Logger.error("ImageItem", "InitException", e);
            e.printStackTrace();
            return false;
        }
    }

    //in case of layout width or height changed
    @Override
    public int onSizeChanged(int newWidth, int newHeight) {
        // Recycling first means the old bitmap is already gone even if the decode below fails.
        synchronized (ImageItem.class) {
            if (bitmapCache != null) {
                bitmapCache.recycle();
            }
        }

        int textureSize = GraphicsConfigFacade.getMaxTextureSize(context);
        int maxOfWidthWithHeight = getMaxDimension(newWidth, newHeight);
        Logger.debug("ImageItem", "textureSize=" + textureSize + ", maxOfWidthWithHeight=" + maxOfWidthWithHeight);
        int widthTexture = 0;
        int heightTexture = 0;
        int sampleSize;
        // With a GPU effect, the target side is capped by the max texture size only when that size
        // exceeds 1024; for example, texture 4096 and layout side 5000 give 4096, while texture
        // 1024 leaves 5000. The loose sample size helper is used in that case.
        if (mGPUFilter.hasEffect()) {
            if (textureSize > 1024) {
                if (textureSize < maxOfWidthWithHeight) {
                    widthTexture = heightTexture = textureSize;
                } else {
                    widthTexture = heightTexture = maxOfWidthWithHeight;
                }
            } else {
                widthTexture = heightTexture = maxOfWidthWithHeight;
            }
            sampleSize = ImageUtils.calcSampleSizeLoose(widthTexture, heightTexture, mOriginalImageWidth, mOriginalImageHeight);
        } else {
            widthTexture = heightTexture = maxOfWidthWithHeight;
            sampleSize = ImageUtils.calcSampleSize(widthTexture, heightTexture, mOriginalImageWidth, mOriginalImageHeight);
        }

        //reload
        Bitmap bmp = null;
        // This decode bypasses ImageCache and always reads the file.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Uri uri = PathUtils.pathToUri(fileUri);
        bmp = ImageUtils.decodeUriWithRetry(context, uri, options, 1);
        // Returns 773 when decoding fails and 262 when filtering gives no valid bitmap; 0 means
        // processedBitmap holds the new result.
        if (!ImageUtils.isBitmapValid(bmp)) {
            return 773;
        }

        // applyFilters also stores its output in bitmapCache.
        processedBitmap = applyFilters(bmp);
        if (!ImageUtils.isBitmapValid(processedBitmap)) {
            return 262;
        }

        return 0;
    }

    /**
     * Protected so subclasses can choose which layout side drives the sample size.
     */
    protected int getMaxDimension(int newWidth, int newHeight) {
        return Math.max(newWidth, newHeight);
    }

    /**
     * localPoints are reset even when the reload fails, using whatever width and height
     * reloadImage leaves.
     */
    public boolean refreshImage() {
        Uri imageUri = PathUtils.pathToUri(fileUri);
        boolean ret = reloadImage(imageUri, layoutWidth, layoutHeight);
        // The ten local points are the four corners clockwise from the top left and then the
        // centre, as x,y pairs in bitmap pixels; they must follow the new width and height.
        localPoints[0] = 0;
        localPoints[1] = 0;
        localPoints[2] = width;
        localPoints[3] = 0;
        localPoints[4] = width;
        localPoints[5] = height;
        localPoints[6] = 0;
        localPoints[7] = height;
        localPoints[8] = width / 2f;
        localPoints[9] = height / 2f;
        return ret;
    }

    /**
     * Like decodeImage, but it reads neither EXIF nor bounds and relies on the original sizes from
     * an earlier decode. It keeps the on-screen size by pre-scaling matrix rather than rebuilding
     * it.
     */
    private boolean reloadImage(Uri imageUri, int newWidth, int newHeight) {
        try {
            ReportUtils.appendLog("ImageItem/ReloadImage");
            BitmapFactory.Options options = new BitmapFactory.Options();
            int maxOfWidthWithHeight = getMaxDimension(newWidth, newHeight);
            Bitmap bmp = null;
            Bitmap b = ImageCache.getInstance().getBitmap(imageUri.getPath());
            if (ImageUtils.isBitmapValid(b)) {
                // A mutable copy, so the filters can change it while the cached bitmap stays as it
                // is.
                bmp = b.copy(b.getConfig(), true);
                options.inSampleSize = mSampleSize;
                Logger.info("ImageItem", "Load from cache");
            }

            if (bmp == null) {
                options.inSampleSize = ImageUtils.calcSampleSizeWithContext(context, maxOfWidthWithHeight, maxOfWidthWithHeight, mOriginalImageWidth, mOriginalImageHeight);
                options.inJustDecodeBounds = false;
                bmp = ImageUtils.decodeUriWithRetry(context, imageUri, options, 1);
                if (bmp != null && ImageCache.getInstance().isAvailable()) {
                    // An immutable copy goes into the cache, so the bitmap filtered next is not
                    // the cached one.
                    ImageCache.getInstance().putBitmap(imageUri.getPath(), bmp.copy(bmp.getConfig(), false));
                }
            }

            if (!ImageUtils.isBitmapValid(bmp)) {
                return false;
            }
            try {
                Logger.error("ImageItem", "doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);
                bmp = applyFilters(bmp);
                Logger.error("ImageItem", "after doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);
            } catch (OutOfMemoryError e) {
                //out of memory,reduce samplesize
                Logger.error("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);

                ImageUtils.recycleBitmap(bmp);
                System.gc();
                // Doubling the sample size halves each side and quarters the pixel count; for
                // example, 2 becomes 4.
                options.inSampleSize *= 2;     //reduce samplesize by 2

                Logger.error("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",decrease sampleSize=" + options.inSampleSize + ",then retry doFilter");
                //create bitmap again
                Bitmap bitmap = ImageUtils.decodeUriWithRetry(context, imageUri, options, 1);
                if (!ImageUtils.isBitmapValid(bitmap)) {
                    return false;
                }

                if (ImageCache.getInstance().isAvailable()) {
                    ImageCache.getInstance().putBitmap(imageUri.getPath(), bitmap.copy(bitmap.getConfig(), false));
                }

                bmp = applyFilters(bitmap);
                Logger.error("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",after retry doFilter, bmp is null?" + (bmp == null));
            }

            if (!ImageUtils.isBitmapValid(bmp)) {
                return false;
            }
            // Recorded only after success, so a failed reload keeps the old sample size.
            mSampleSize = options.inSampleSize;
            cacheBitmap(bmp);

            // When the new bitmap has a different width, the item matrix is pre-scaled by the old
            // width over the new one to keep the on-screen size; for example, old 1000 and new 500
            // gives a zoom of 2. The scale follows, as a later resize reads it.
            if (width != bmp.getWidth()) {
                // Old width 1000 over new width 500 gives a zoom of 2.
                float zoom = (float) width / bmp.getWidth();
                matrix.preScale(zoom, zoom);
                scale *= zoom;
            }

            width = bmp.getWidth();
            height = bmp.getHeight();

            return true;
        } catch (OutOfMemoryError e) {
            Analytics.trackEvent(context, "ImageItem", "ReInit", "OOM");
            ReportUtils.appendLog("ReInit_OOM");
            MemoryUtils.logMemory("ReInit_OOM");
            return false;
        }
    }

    private Bitmap applyFilters(Bitmap bmp) {
        if (mCropFilter != null) {
            bmp = mCropFilter.apply(context, bmp);
            Logger.debug("ImageItem", "mCropFilter=" + bmp);
        }

        // When the condition from GPUImageUtils holds, the width is cut down to a multiple of 8; for example,
        // 1001 becomes 1000. If that fails, the uncut bitmap is kept.
        if (GPUImageUtils.isWidthAlignedTo8()) {

            if (bmp.getWidth() % 8 != 0) {
                try {
                    Bitmap localBmp = bmp;
                    // Cuts from the left edge, dropping the rightmost width % 8 columns.
                    Bitmap newBitmap = Bitmap.createBitmap(localBmp, 0, 0, localBmp.getWidth() - localBmp.getWidth() % 8, localBmp.getHeight());

                    if (ImageUtils.isBitmapValid(newBitmap)) {
                        // The source is recycled only when the cut copy is valid.
                        bmp.recycle();
                        bmp = newBitmap;
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        if (ImageUtils.isBitmapValid(bmp)) {
            // After this point bmp is the bitmap held by bitmapCache, not the one passed in.
            bitmapCache.setBitmap(bmp);
            bitmapCache.setBitmapWithSize(context, bmp);
            bmp = bitmapCache.getBitmap();
        }

        if (mGPUFilter != null) {
            // A bitmap with no config is copied to RGB_565 before the GPU filter runs, and the
            // config-less source is recycled.
            if (ImageUtils.isBitmapValid(bmp) && bmp.getConfig() == null) {
                Bitmap gpuBitmap = bmp.copy(getBitmapConfig(bmp), true);
                ImageUtils.recycleBitmap(bmp);
                bmp = gpuBitmap;
            }
            bmp = mGPUFilter.apply(context, bmp);
            Logger.debug("ImageItem", "mGPUFilter=" + bmp);

            // Stores the GPU output as well, so bitmapCache ends up with the fully filtered
            // bitmap.
            bitmapCache.setBitmapWithSize(context, bmp);
        }

        return bmp;
    }

    private Bitmap.Config getBitmapConfig(Bitmap srcBitmap) {
        // RGB_565 is chosen only when the source reports no config.
        return srcBitmap.getConfig() == null ?
                Bitmap.Config.RGB_565 : srcBitmap.getConfig();
    }

    /**
     * Package-private full decode; onSizeChanged and reloadImage read the original bounds that it
     * records.
     */
    boolean decodeImage(int newWidth, int newHeight) {
        Bitmap bmp = null;
        Uri imageUri = PathUtils.pathToUri(fileUri);
        //start
        TimeRecorder.getInstance().start();
        mExifRotate = ImageUtils.getExifRotationUri(context, imageUri);
        TimeRecorder.getInstance().logElapsed("get mExifRotate");

        // Step 1, decode bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled.
        options.inJustDecodeBounds = true;
        ImageUtils.decodeUri(context, imageUri, options);
        mOriginalImageHeight = options.outHeight;
        mOriginalImageWidth = options.outWidth;
        //because we need get image size from mOriginalImageWidth mOriginalImageHeight later
        Logger.debug("ImageItem", "imageUri=" + imageUri.toString());
        Logger.debug("ImageItem", "mOriginalImageHeight=" + mOriginalImageHeight + ", mOriginalImageWidth=" + mOriginalImageWidth);
        // BitmapFactory reports -1 for bounds it cannot read, so a negative size means an
        // unreadable file and sets error code 772.
        if (mOriginalImageWidth < 0 || mOriginalImageHeight < 0) {
            DecodeErrorState.errorCode.set(772);
            return false;
        }

        // Equal sides count as square.
        if (mOriginalImageWidth > mOriginalImageHeight) {
            Analytics.trackEvent(context, "ImageItem", "VideoSize", "Horizontal");
        } else if (mOriginalImageHeight > mOriginalImageWidth) {
            Analytics.trackEvent(context, "ImageItem", "VideoSize", "Vertical");
        } else {
            Analytics.trackEvent(context, "ImageItem", "VideoSize", "Square");
        }

        Bitmap b = ImageCache.getInstance().getBitmap(imageUri.getPath());
        if (ImageUtils.isBitmapValid(b)) {
            Logger.info("ImageItem", "load from cache");
            bmp = b.copy(b.getConfig(), true);
            // The cached bitmap carries no sample size, so the last recorded one is used.
            options.inSampleSize = mSampleSize;
        }

        if (bmp == null) {
            Logger.info("ImageItem", "No bitmap cache find, reload from file");
            int maxOfWidthWithHeight = getMaxDimension(newWidth, newHeight);
            // Computed for a square target of the larger layout side; for a 1080 by 1920 layout,
            // both sides use 1920.
            options.inSampleSize = ImageUtils.calcSampleSizeWithContext(context, maxOfWidthWithHeight, maxOfWidthWithHeight, mOriginalImageWidth, mOriginalImageHeight);
            options.inJustDecodeBounds = false;
            bmp = ImageUtils.decodeUriWithRetry(context, imageUri, options, 1);
            mSampleSize = options.inSampleSize;
            if (bmp != null && ImageCache.getInstance().isAvailable()) {
                ImageCache.getInstance().putBitmap(imageUri.getPath(), bmp.copy(bmp.getConfig(), false));
            }
        }
        if (bmp == null) {
            return false;
        }

        if (mCropFilter == null) {
            Logger.debug("ImageItem", "mCropFilter is Null");
        }
        // Only a crop filter that is uncropped with an identity matrix is seeded, so a crop
        // restored from state or already edited keeps its matrix.
        if (mCropFilter != null && !mCropFilter.isCropped() && mCropFilter.getMatrix().isIdentity()) {
            //apply the EXIF rotation to the crop filter
            int mExifRot = mExifRotate;
            Matrix srcMat = new Matrix();
            // The pivot is the centre of the layout size passed in, not the centre of the bitmap.
            srcMat.postRotate(mExifRot, newWidth / 2f, newHeight / 2f);
            mCropFilter.setMatrix(srcMat);
        }

        try {
            Logger.debug("ImageItem", "doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);
            bmp = applyFilters(bmp);
            Logger.debug("ImageItem", "after doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);
        } catch (OutOfMemoryError e) {
            //out of memory,reduce samplesize
            Logger.debug("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",sampleSize=" + options.inSampleSize);

            ImageUtils.recycleBitmap(bmp);
            System.gc();
            System.gc();

            // Math.max turns a sample size of 0 into 1 before doubling, so 0 and 1 both become 2.
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;     //reduce samplesize by 2
            options.inJustDecodeBounds = false;
            Logger.debug("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",decrease sampleSize=" + options.inSampleSize + ",then retry doFilter");
            //create bitmap again
            Bitmap bitmap = ImageUtils.decodeUriWithRetry(context, imageUri, options, 1);
            if (bitmap == null) {
                Logger.debug("ImageItem", "again create bitmap failed, bmp == null");
                return false;
            }

            if (ImageCache.getInstance().isAvailable()) {
                ImageCache.getInstance().putBitmap(imageUri.getPath(), bitmap.copy(bitmap.getConfig(), false));
            }

            bmp = applyFilters(bitmap);
            Logger.debug("ImageItem", "OutOfMemoryError in doFilter, uri=" + imageUri + ",after retry doFilter, bmp is null?" + (bmp == null));
        }

        cacheBitmap(bmp);

        // When isLayoutValid returns true, positionMode goes back to the default fit mode 1.
        if (isLayoutValid()) {
            positionMode = 1;
        }

        if (matrix == null) {
            Logger.debug("ImageItem", "mMatrix=null");
        }
        width = bmp.getWidth();
        height = bmp.getHeight();

        // The same corner-and-centre points as in refreshImage, but the centre here uses integer
        // division, so width 1001 gives 500 rather than 500.5.
        localPoints[0] = 0;
        localPoints[1] = 0;
        localPoints[2] = width;
        localPoints[3] = 0;
        localPoints[4] = width;
        localPoints[5] = height;
        localPoints[6] = 0;
        localPoints[7] = height;
        localPoints[8] = width / 2;
        localPoints[9] = height / 2;

        // Rebuilds matrix, then maps the local points into mappedPoints.
        updateMatrix();
        matrix.mapPoints(mappedPoints, localPoints);

        return true;
    }

    protected boolean isLayoutValid() {
        return ItemShapeUtils.isAspectFlipped(bitmapCache, width, height, positionMode);
    }

    public void updateMatrix() {
        layoutImage(layoutWidth, layoutHeight, width, height);
    }

    /**
     * Rebuilds the item matrix so that the image fits the layout.
     *
     * @param newWidth    layout width
     * @param newHeight   layout height
     * @param imageWidth  image width
     * @param imageHeight image height
     */
    void layoutImage(int newWidth, int newHeight, int imageWidth, int imageHeight) {
        // Without bitmapCache the matrix is left untouched.
        if (bitmapCache == null) {
            return;
        }
        matrix.reset();

        // The fit scale is the smaller ratio with 5 pixels of slack; for example, a 1000x500 image
        // in a 500x500 layout gives min(505/500, 505/1000) = 0.505.
        scale = Math.min((newHeight + 5f) / imageHeight, (newWidth + 5f) / imageWidth);
        // With rotation or flips, the image centre is moved to the origin, then flipped and
        // rotated. It is then moved so its centre sits at half the size, with the sides swapped
        // when turned by 90, which keeps it in positive coordinates.
        if (rotation != 0 || flipHorizontal || flipVertical) {
            int transWidth;
            int transHeight;
            if (isRotated90()) {
                transWidth = getHeight();
                transHeight = getWidth();
            } else {
                transWidth = getWidth();
                transHeight = getHeight();
            }
            matrix.postTranslate(-getWidth() / 2f, -getHeight() / 2f);
            if (flipHorizontal) {
                matrix.postScale(-1, 1, 0f, 0f);
            }

            if (flipVertical) {
                matrix.postScale(1, -1, 0f, 0f);
            }
            matrix.postRotate(rotation);
            matrix.postTranslate(transWidth / 2f, transHeight / 2f);
        }

        applyScaleAndTranslate(newWidth, newHeight, imageWidth, imageHeight);
    }

    private void applyScaleAndTranslate(int newWidth, int newHeight, int imageWidth, int imageHeight) {
        // Scaling is about the origin after the rotation step, and dx, dy then centre the result;
        // with the example above, dx = (500 - 505) / 2 = -2.5 and dy = (500 - 252.5) / 2 = 123.75.
        matrix.postScale((float) scale, (float) scale, 0f, 0f);

        float dx;
        float dy;
        dx = (float) (newWidth - imageWidth * scale) / 2;
        dy = (float) (newHeight - imageHeight * scale) / 2;
        matrix.postTranslate(dx, dy);

        float dX = 0;
        float dY = 0;
        RectF resultRect = new RectF();
        // Axis-aligned bounds of the transformed image, which the corner-pinning modes use.
        RectF srcRect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(resultRect, srcRect);
        switch (positionMode) {
            case 2: {
                // scale up to fill the layout
                double maxScale = Math.max((newWidth + 5f) / (imageWidth * scale), (newHeight + 5f) / (imageHeight * scale));
                // Pivoting at the layout centre keeps the image centred, and scale is multiplied
                // so it remains the total factor. With the example above, max(505/505, 505/252.5)
                // = 2.
                matrix.postScale((float) maxScale, (float) maxScale, newWidth / 2f, newHeight / 2f);
                scale *= maxScale;
                break;
            }
            case 3:
                // align to the top-left corner
                dX = -resultRect.left;
                dY = -resultRect.top;
                matrix.postTranslate(dX, dY);
                break;
            case 4:
                dX = -resultRect.left;
                dY = -resultRect.top;
                matrix.postTranslate(dX, dY);
                break;
            case 5:
                // align to the bottom-right corner
                dX = newWidth - resultRect.right;
                dY = newHeight - resultRect.bottom;
                matrix.postTranslate(dX, dY);
                break;
            case 6:
                dX = newWidth - resultRect.right;
                dY = newHeight - resultRect.bottom;
                matrix.postTranslate(dX, dY);
                break;

            default:
                break;
        }
    }

    @Override
    public RectF getBoundsRect() {
        // Axis-aligned screen bounds of the whole bitmap after matrix, rotation included.
        RectF rect = new RectF(0.0f, 0.0f, (float) width, (float) height);
        RectF dstRF = new RectF();
        matrix.mapRect(dstRF, rect);
        return dstRF;
    }

    @Override
    public void release() {
        // Uses the same class lock as cacheBitmap and onSizeChanged.
        synchronized (ImageItem.class) {
            if (bitmapCache != null) {
                bitmapCache.recycle();
            }
        }
    }

    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int mode) {
        positionMode = mode;
    }

    public void setOuterBorder(float border) {
        outerBorder = border;
    }

    public float getOuterBorder() {
        return outerBorder;
    }

    /**
     * Within this class only onSizeChanged assigns it, so it is null until that runs.
     */
    public Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    public Bitmap getBitmap() {
        return bitmapCache.getBitmap();
    }

    public Bitmap getCachedBitmap() {
        return bitmapCache.getSecondaryBitmap();
    }

    private void cacheBitmap(Bitmap bmp) {
        synchronized (ImageItem.class) {
            bitmapCache.setBitmapWithSize(context, bmp);
        }
    }

    public void setCropFilter(ISCropFilter cropFilter) {
        this.mCropFilter = cropFilter;
    }

    public ISGPUFilter getGpuFilter() {
        return mGPUFilter;
    }

    public ISCropFilter getCropFilter() {
        return mCropFilter;
    }

    float[] getImageMatrixValues() {
        // A fresh array in Matrix value order, so callers may change it freely.
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Matrix getImageMatrix() {
        return imageMatrix;
    }

    /**
     * Resets imageMatrix, not the inherited matrix.
     */
    void resetMatrix() {
        imageMatrix.reset();
    }

    public void updateMappedPoints() {
        // The same rebuild and point mapping as at the end of decodeImage.
        updateMatrix();
        matrix.mapPoints(mappedPoints, localPoints);
    }

    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putString("OrgFileUri", fileUri);
        stateBundle.putInt("Width", width);
        stateBundle.putInt("Height", height);
        stateBundle.putFloat("mOuterBorder", outerBorder);
        stateBundle.putInt("PositionMode", positionMode);
        stateBundle.putInt("OrgImageWidth", mOriginalImageWidth);
        stateBundle.putInt("OrgImageHeight", mOriginalImageHeight);
        try {
            // If cloning the GPU filter throws, the crop filter entry is skipped as well.
            stateBundle.putParcelable("gpuFilter", (Parcelable) mGPUFilter.clone());
            stateBundle.putParcelable("cropFilter", (Parcelable) mCropFilter.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void restoreState() {
        super.restoreState();
        // LayoutWidth is not written in this class; an empty bundle or a non-positive value leaves
        // every field as it is.
        if (stateBundle.size() <= 0 || stateBundle.getInt("LayoutWidth") <= 0) {
            return;
        }

        fileUri = stateBundle.getString("OrgFileUri");
        width = stateBundle.getInt("Width");
        height = stateBundle.getInt("Height");
        // These defaults match the constructor: 1 for border and mode, 0 for the original sizes.
        outerBorder = stateBundle.getFloat("mOuterBorder", 1.0f);
        positionMode = stateBundle.getInt("PositionMode", 1);
        mOriginalImageWidth = stateBundle.getInt("OrgImageWidth",0);
        mOriginalImageHeight = stateBundle.getInt("OrgImageHeight",0);
        ISGPUFilter gpuFilter = (ISGPUFilter)stateBundle.getParcelable("gpuFilter");
        // A missing filter keeps the current one.
        if(gpuFilter!=null) {
            mGPUFilter = gpuFilter;
        }

        ISCropFilter cropFilter = (ISCropFilter) stateBundle.getParcelable("cropFilter");
        if(cropFilter!=null) {
            mCropFilter = cropFilter;
        }
    }

    public boolean checkOriginalBounds() {
        // Passes the source bounds, not the filtered bitmap size.
        return ItemShapeUtils.isWideAfterMatrix(mOriginalImageWidth, mOriginalImageHeight, matrix);
    }

    boolean isRotated90() {
        // Square layouts always return false. Otherwise the rounded angle mod 360 counts when it
        // lies in [90,180) or [270,360); 100 gives true and 45 gives false, and -90 stays -90
        // after % and gives false.
        if (layoutWidth == layoutHeight) {
            return false;
        }
        int angleInDegree = Math.round(getRotation()) % 360;
        if ((90 <= angleInDegree && angleInDegree < 180)
                || (270 <= angleInDegree && angleInDegree < 360)) {
            return true;
        }
        return false;
    }
}
