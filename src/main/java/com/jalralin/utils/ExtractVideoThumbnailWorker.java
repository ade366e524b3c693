/*
 * Produces thumbnails for media clips on top of ImageWorker. getCacheKey chooses the key a clip's
 * bitmap is cached under. processBitmap builds the bitmap: it decodes pictures directly and pulls
 * one frame from a video with FfmpegThumbnailUtil at the clip's start time. The single instance
 * sets up a disk cache and a memory cache once, in its constructor. loadThumbnail is the entry
 * point that requests a thumbnail through this worker, and its listener only logs the outcome.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.ImageCache.ImageCacheParams;
import com.jalralin.baseutils.cache.ImageWorker;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

public class ExtractVideoThumbnailWorker extends ImageWorker {

    /**
     * Lazy singleton without synchronization, so it is meant to be used from one thread.
     */
    private static ExtractVideoThumbnailWorker instance;

    /**
     * The first caller's context builds the instance; later calls ignore their context argument.
     */
    public static ExtractVideoThumbnailWorker getInstance(Context context) {
        if (instance == null) {
            instance = new ExtractVideoThumbnailWorker(context);
        }

        return instance;
    }

    private ExtractVideoThumbnailWorker(Context context) {
        super(context);
        ImageCacheParams params;
        // The choice of constructor for the disk cache directory depends on
        // MediaUtils.isVersionCodeSafe; both branches use the same folder name.
        if (!MediaUtils.isVersionCodeSafe(context)) {
            String cacheDir = MediaUtils.getDiskCacheDir(context, ".videoThumbnailDiskCache");
            params = new ImageCacheParams(cacheDir);
        } else {
            params = new ImageCacheParams(context, ".videoThumbnailDiskCache");
        }
        params.diskCacheEnabled = true;
        // A quarter of the memory limit goes to the in-memory cache.
        params.setMemCacheSizePercent(0.25f);
        initImageCache(context, params);
    }

    @Override
    protected String getCacheKey(Object data) {
        // The key combines path and start time, so two clips trimmed from the same file cache
        // separately. Clips without a uri fall back to the default key.
        if (data != null && data instanceof MediaClip) {
            final MediaClip mediaClip = (MediaClip)data;
            if (mediaClip.getUri() != null) {
                return buildCacheKey(mediaClip);
            }
        }

        return super.getCacheKey(data);
    }

    private static String buildCacheKey(MediaClip mediaClip) {
        // Example: path p and a start time of 1500000 give p + "/1500000". The requested width and
        // height are not part of the key.
        return PathUtils.uriToPath(mediaClip.getUri()) + "/" + mediaClip.getStartTime();
    }

    @Override
    protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorker.OnLoadListener listener) {
        // Anything that is not a MediaClip gets no bitmap.
        if (!(data instanceof MediaClip)) {
            return null;
        }

        MediaClip mediaClip = (MediaClip) data;
        String videoPath = PathUtils.uriToPath(mediaClip.getUri());
        long timestamp = mediaClip.getStartTime();
        // Images are decoded directly, using the listener's bitmap config or RGB_565 when none is
        // given. Videos go through ffmpeg at the clip's start time.
        if (mediaClip.isImage()) {
            Bitmap bitmap = ImageUtils.decodeRotatedUri(context, reqWidth, reqHeight, mediaClip.getUri(),
                    listener!=null&&listener.getBitmapConfig()!=null?listener.getBitmapConfig():Bitmap.Config.RGB_565);

            return bitmap;
        } else {
            return extractThumbnail(videoPath, timestamp, reqWidth, reqHeight);
        }
    }

    private Bitmap extractThumbnail(String path, long timestamp, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        FfmpegThumbnailUtil thumbnailUtil = new FfmpegThumbnailUtil();
        // The last argument is passed as true; a negative return counts as a failed init.
        int errCode = thumbnailUtil.init(path, reqWidth, reqHeight, true);
        // Loop that runs once, so break can skip frame extraction while release() below still runs
        // on every path, including init failure.
        do {
            if (errCode < 0)
                break;

            try {
                // Exceptions during extraction are printed and swallowed, so a failed frame
                // returns null, the same as a failed init.
                bitmap = thumbnailUtil.getFrameAtTime(timestamp, false);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } while(false);

        thumbnailUtil.release();
        return bitmap;
    }

    /**
     * RGB_565 uses half the memory of ARGB_8888 but drops alpha.
     */
    public static void loadThumbnail(Context context, Object data, int reqWidth, int reqHeight) {
        // Returns nothing, and the listener only logs start, success, failure and finish, so the
        // call's use lies in the loading the worker does.
        ExtractVideoThumbnailWorker.getInstance(context).loadImage(data, reqWidth, reqHeight, new ImageWorker.OnLoadListener() {
            @Override
            public void onLoadStart(Object data) {
                Logger.log("ExtractVideoThumbnailWorker", "onExtractThumbnailStart-data=" + data);
            }

            @Override
            public void onLoadSuccess(Object data, BitmapDrawable drawable) {
                Logger.log("ExtractVideoThumbnailWorker", "onExtractThumbnailSuccess-data=" + data);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                Logger.logError("ExtractVideoThumbnailWorker", "onExtractThumbnailFailed", e);
            }

            @Override
            public void onLoadFinished() {
                Logger.log("ExtractVideoThumbnailWorker", "onExtractThumbnailFinished");
            }

            @Override
            public Bitmap.Config getBitmapConfig() {
                // processBitmap passes this config into picture decoding; video frames come from
                // getFrameAtTime and do not use it.
                return Bitmap.Config.RGB_565;
            }
        });
    }
}
