/*
 * Maps timeline time to pixels and cells, sizes and crops thumbnails, and binds thumbnails to cell
 * views. A static initializer reads all dimensions once, in pixels, from the app context, and
 * every instance shares them. bindThumbnail shows a placeholder fill and hands the request to a
 * ThumbnailCellCache, which holds this helper so its queued tasks can extract frames through it.
 * Frame decoders are kept per path in a one-entry LruCache guarded by the class lock and released
 * on eviction. release() stops the cell cache and evicts the decoders on an io thread.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.track.utils.TrackUtils;
import com.jalralin.utils.MediaUtils;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import unnamed.ImageSize;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class CellItemHelper {
    private Context context;
    private static int screenWidth;
    //单个Item宽度
    private static int thumbnailWidth;
    //Seek bar 高度
    private static int trackHeight;
    //每秒多少像素
    private static int pixelsPerSecond;
    private static int cellSpacing;
    private static int dividerWidth;
    private static int iconSize;
    private static int maxCellWidth;

    private ThumbnailCellCache cellCache;
    private Drawable placeholder;

    /**
     * Gives each view its own BitmapDrawable over the same bitmap, so drawable state is not shared
     * between cells; any other drawable type is returned as the shared instance.
     */
    private Drawable copyPlaceholder() {
        if (placeholder instanceof BitmapDrawable) {
            return new BitmapDrawable(((BitmapDrawable) placeholder).getBitmap());
        }
        return placeholder;
    }

    static {
        // All sizes are converted from dp once at class load, so the app context must already be
        // available then.
        final Context context = AppContext.get();

        screenWidth = MediaUtils.getScreenMinSize(context);

        thumbnailWidth = MediaUtils.dpToPx(context, 64);
        trackHeight = MediaUtils.dpToPx(context, 44);
        pixelsPerSecond = MediaUtils.dpToPx(context, 20);

        cellSpacing = MediaUtils.dpToPx(context, 3);

        dividerWidth = MediaUtils.dpToPx(context, 1);
        iconSize = MediaUtils.dpToPx(context, 44);

        maxCellWidth = MediaUtils.dpToPx(context, 360);
    }

    public static int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public static int getTrackHeight() {
        return trackHeight;
    }

    public static int getPixelsPerSecond() {
        return pixelsPerSecond;
    }

    public static int getDividerWidth() {
        return dividerWidth;
    }

    public static int getIconSize() {
        return iconSize;
    }

    public static int getMaxCellWidth() {
        return maxCellWidth;
    }

    /**
     * Microseconds to pixels: with pixelsPerSecond at 40, 2,500,000 us is 2.5 s and gives 100 px.
     */
    public static float usToPixels(long us) {
        return ((us / 1000f) / 1000f * pixelsPerSecond);
    }

    /**
     * Pixels divided by the thumbnail width: 100 px over a 128 px thumbnail is about 0.78 cells.
     */
    public static float usToCellCount(long us) {
        return usToPixels(us) / thumbnailWidth;
    }

    public static float usToCellRatio(long value) {
        return (((value / 1000f) / 1000f) * pixelsPerSecond / thumbnailWidth);
    }

    /**
     * The duration cancels out, so the result is thumbnailWidth / pixelsPerSecond seconds in
     * microseconds; 128 / 40 gives 3,200,000. An input of 0 gives 0 / 0, which is NaN.
     */
    public static float usPerCell(long us) {
        return (us / usToCellRatio(us));
    }

    /**
     * value is a fractional cell count and clipIndex the cell's position: value 3.4 at index 3
     * gives 0.4 of a thumbnail width. Any delta of 1 or more gives the full width, and a negative
     * delta uses its absolute size.
     */
    public static float calcPartialCellWidth(float value, int clipIndex) {
        final float delta = value - clipIndex;
        if (delta >= 1)
            return thumbnailWidth;
        else
            return thumbnailWidth * Math.abs(delta);
    }

    //time of the index-th of count steps from startUs to endUs, capped at endUs
    public static long calcCellTime(long startUs, long endUs, int index, float count) {
        // For example, 0 to 1000 with count 2.5 at index 3 gives 1200, which is capped to 1000;
        // the product is a long and is then divided as a float.
        return (long) Math.min(startUs + (endUs - startUs) * index / count, endUs);
    }

    /**
     * Widens one side so width over height equals scale, scales both sides up until the short side
     * is at least 60, then rounds each up to even. 1920x1080 at scale 1 becomes 1920x1920, and
     * 40x30 becomes 40x40, then 60x60.
     */
    public static ImageSize calcThumbnailSize(int srcWidth, int srcHeight, float scale) {
        float width = srcWidth;
        float height = srcHeight;

        if (width / height > scale) {
            height = width / scale;
        } else {
            width = height * scale;
        }

        if (Math.min(width, height) < 60) {
            float s = 60 / Math.min(width, height);
            width = s * width;
            height = s * height;
        }

        return new ImageSize(MediaUtils.roundUpToEven(width), MediaUtils.roundUpToEven(height));
    }

    /**
     * screenWidth is refilled here if the static initializer left it at 0 or less;
     * getScreenHalfWidth below does the same.
     */
    public static int getHalfScreenWidth(Context context) {
        if (screenWidth <= 0)
            screenWidth = MediaUtils.getScreenMinSize(context);
        return screenWidth / 2;
    }

    public static int getScreenHalfWidth(Context context) {
        if (screenWidth <= 0)
            screenWidth = MediaUtils.getScreenMinSize(context);
        return screenWidth / 2;
    }

    /**
     * 根据MediaClip index，返回时间轴滚动offset
     */
    public float calcScrollTargetOffset(List<MediaClip> clipList, int clipIndex, long acc) {
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            Logger.log("CellItemHelper", "calcScrollTargetSeekBarOffset: clipIndex=" + clipIndex + ", clipIndex invalid");
            return 0f;
        }
        float offset = getHalfScreenWidth(context);

        for (int index = 0; index <= clipIndex - 1; index++) {
            offset += usToCellCount(clipList.get(index).getDuration()) * thumbnailWidth;
        }

        return offset + usToCellCount(acc) * thumbnailWidth;
    }

    public CellItemHelper() {
        this.context = AppContext.get();
        cellCache = new ThumbnailCellCache(context, this);
        placeholder = ContextCompat.getDrawable(context, R.drawable.icon_thumbnail_transparent);
    }

    public void bindThumbnail(CellInfo info, MediaClip clip, ImageView imageView) {
        if (info == null || imageView == null) {
            Logger.log("CellItemHelper", "extractThumbnail failed: info == null || imageView == null");
            return;
        }
        // The tag is set before any early return, so the view always carries the CellInfo it was
        // last bound to.
        imageView.setTag(info);

        if (imageView instanceof CellClipView) {
            ((CellClipView) imageView).setClipBounds(info.getVisibleRect());
        }
        // Cells without a clip or path are shown transparent and load nothing.
        if (clip == null || info.isPathEmpty()) {
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            return;
        }

        // A solid fill is shown until a cached or extracted frame replaces it; placeholder clips
        // get the placeholder image instead and stop here.
        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#313131")));
        if (clip.isPlaceholder()) {
            imageView.setImageDrawable(copyPlaceholder());
            return;
        }
        boolean fastSeek = info.fastSeek;
        // The decode size is the clip size divided by the sample size in integer steps, then
        // rounded up to even.
        int inSampleSize = ExtractMpegFrames.getInstance().computeSampleSize(clip.getWidth(), clip.getHeight());
        int width;
        int height;

        if (fastSeek) {
            width = ExtractMpegFrames.getInstance().roundUpEven(clip.getWidth() / inSampleSize);
            height = ExtractMpegFrames.getInstance().roundUpEven(clip.getHeight() / inSampleSize);
        } else {
            width = ExtractMpegFrames.getInstance().roundUpEven(clip.getWidth() / inSampleSize);
            height = ExtractMpegFrames.getInstance().roundUpEven(clip.getHeight() / inSampleSize);
        }
        int rotation = info.rotation;
        float scale = info.scale;
        // The span runs from accOffset to accOffset + duration. The cache looks up the frame at
        // endTime, and startTime is only passed on into the task.
        long startTime = info.accOffset;
        long endTime = info.accOffset + info.duration;
        cellCache.loadThumbnail(clip,
                info.path,
                width,
                height,
                startTime,
                endTime,
                rotation,
                scale,
                fastSeek,
                imageView);
    }

    /**
     * Centre-crops the source into a width x height bitmap. It moves the source centre to the
     * target centre, rotates about that centre, then scales by the larger of the two fit ratios so
     * the target is fully covered. For 320x180 into 128x88 the ratios are 0.4 and about 0.49, so
     * the image is drawn about 156x88 and its sides are cut. Width and height are truncated to
     * int; any exception, such as from a zero size, is logged and gives null.
     */
    public static Bitmap fitBitmap(Bitmap originBitmap, float width, float height, int rotation) {
        try {
            int tw = (int) width;
            int th = (int) height;

            Bitmap targetBitmap = Bitmap.createBitmap(tw, th, getBitmapConfig(originBitmap));
            Canvas canvas = new Canvas(targetBitmap);

            float bw = originBitmap.getWidth();
            float bh = originBitmap.getHeight();

            Matrix drawMatrix = new Matrix();
            drawMatrix.postTranslate(canvas.getWidth() / 2f - bw / 2f,
                    canvas.getHeight() / 2f - bh / 2f);

            //90/270旋转后，交换宽高比例计算
            if (rotation % 180 != 0) {
                bw = originBitmap.getHeight();
                bh = originBitmap.getWidth();
            }
            drawMatrix.postRotate(rotation,
                    canvas.getWidth() / 2f,
                    canvas.getHeight() / 2f);

            float sw = width / bw;
            float sh = height / bh;
            float scale = sw > sh ? sw : sh;

            drawMatrix.postScale(scale,
                    scale,
                    canvas.getWidth() / 2f,
                    canvas.getHeight() / 2f);

            canvas.drawBitmap(originBitmap, drawMatrix, null);

            return targetBitmap;
        } catch (Exception e) {
            Logger.log("CellItemHelper", e.getMessage());
            return null;
        }
    }

    /**
     * Some bitmaps report no config; those fall back to RGB_565, which has no alpha.
     */
    private static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        if (bitmap.getConfig() == null)
            return Bitmap.Config.RGB_565;
        else
            return bitmap.getConfig();
    }

    /**
     * Holds the class lock, which getThumbnailUtil and the async evictAll share, so a decoder is
     * not released while a frame is read from it. An empty path or a NaN scale gives null. When
     * the decoder returns no bitmap for fromUs, TrackUtils.extractFrame is tried for the same
     * time, and the info may still hold a null bitmap.
     */
    public FfmpegThumbnailInfo getFrameAtTime(String path, long fromUs, float scale, int maxWidth, int maxHeight) {
        synchronized (CellItemHelper.class) {
            if (TextUtils.isEmpty(path) || Float.isNaN(scale)) {
                Logger.log("CellItemHelper", "getFrameAtTime failed: path == null or ratio is nan");
                return null;
            }
            FfmpegThumbnailUtil ffmpegThumbnailUtil = getThumbnailUtil(path, maxWidth, maxHeight);
            if (ffmpegThumbnailUtil == null) {
                Logger.log("CellItemHelper", "getFrameAtTime failed: ffmpegThumbnailUtil == null");
                return null;
            }
            FfmpegThumbnailInfo info = new FfmpegThumbnailInfo(ffmpegThumbnailUtil.getFrameAtTime(fromUs, true), fromUs);
            if (info.bitmap == null) {
                info.bitmap = TrackUtils.extractFrame(path, fromUs);
            }
            return info;
        }
    }

    /**
     * Holds one decoder, since each entry counts as size 1. Asking for a new path evicts the
     * previous decoder, and replacing or evicting an entry releases the old one through
     * entryRemoved.
     */
    private static LruCache<String, FfmpegThumbnailUtil> thumbnailUtilCache = new LruCache<String, FfmpegThumbnailUtil>(1) {
        @Override
        protected void entryRemoved(boolean evicted, String key, FfmpegThumbnailUtil oldValue, FfmpegThumbnailUtil newValue) {
            onEntryEvicted(evicted, key, oldValue, newValue);
        }

        protected void onEntryEvicted(boolean evicted, String key, FfmpegThumbnailUtil oldValue, FfmpegThumbnailUtil newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (oldValue != null)
                oldValue.release();
            Logger.log("CellItemHelper", "entryRemoved " + key);
        }
    };

    /**
     * Decoders are reused per path whatever maxWidth and maxHeight are asked for later. A failed
     * setDataSource releases the new decoder and caches nothing, so the next call for that path
     * tries again.
     */
    private FfmpegThumbnailUtil getThumbnailUtil(String path, int maxWidth, int maxHeight) {
        synchronized (CellItemHelper.class) {
            if (TextUtils.isEmpty(path)) {
                Logger.log("CellItemHelper", "getThumbnailUtil failed: path == null");
                return null;
            }
            FfmpegThumbnailUtil ffmpegThumbnailUtil = thumbnailUtilCache.get(path);
            if (ffmpegThumbnailUtil == null) {
                ffmpegThumbnailUtil = new FfmpegThumbnailUtil();
                if (ffmpegThumbnailUtil.setDataSource(path, maxWidth, maxHeight, true) < 0) {
                    ffmpegThumbnailUtil.release();
                    ffmpegThumbnailUtil = null;
                    Logger.log("CellItemHelper", "getThumbnailUtil failed: setDataSource failed");
                } else {
                    thumbnailUtilCache.put(path, ffmpegThumbnailUtil);
                }
            }
            return ffmpegThumbnailUtil;
        }
    }

    /**
     * The cell cache is stopped first so its worker takes no new tasks, then the decoders are
     * evicted off the calling thread.
     */
    public void release() {
        if (cellCache != null) {
            cellCache.release();
        }
        releaseCacheAsync(thumbnailUtilCache);
        Logger.log("CellItemHelper", "release resource");
    }


    /**
     * evictAll runs on an io thread under the class lock, so it waits for any frame read in
     * progress. Each evicted decoder is released by entryRemoved, and the main-thread callback
     * only logs.
     */
    private void releaseCacheAsync(LruCache<String, FfmpegThumbnailUtil> cache) {
        Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        synchronized (CellItemHelper.class) {
                            cache.evictAll();
                        }
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        Logger.log("CellItemHelper", "releaseIjkThumbnailGrab finished");
                    }
                });
    }
}
