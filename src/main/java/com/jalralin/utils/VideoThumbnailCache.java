/*
 * A process-wide ImageCache for media clip thumbnails, backed by a disk cache named
 * .videoThumbnailDiskCache with fade-in turned off. For a MediaClipInfo, processBitmap loads image
 * clips through ThumbnailLoader.loadThumbnail and extracts a video clip's frame at its start time
 * through ffmpeg. Any other input, or a failed decode, falls back to the picmissing drawable's
 * bitmap. Clip keys combine the file path and the start time.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.CacheManager;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.gallery.util.ThumbnailLoader;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public class VideoThumbnailCache extends ImageCache {
    private static VideoThumbnailCache sInstance;

    private final Drawable missingDrawable;

    private VideoThumbnailCache() {
        super(AppContext.getContext());
        final CacheConfig.ImageCacheParams params = CacheManager.getCacheParams(mContext, ".videoThumbnailDiskCache", true);
        setImageFadeIn(false);
        addImageCache(mContext, params);
        missingDrawable = ContextCompat.getDrawable(mContext, R.drawable.picmissing);
    }

    public static VideoThumbnailCache getInstance() {
        if (sInstance == null) {
            sInstance = new VideoThumbnailCache();
        }
        return sInstance;
    }

    private Bitmap getDefaultBitmap() {
        // Returns null when the placeholder is not a usable bitmap drawable, so processBitmap can
        // still yield null.
        if (ImageUtils.isBitmapDrawableValid(missingDrawable)) {
            return ((BitmapDrawable)missingDrawable).getBitmap();
        }
        return null;
    }

    @Override
    protected Bitmap processBitmap(Object data, int w, int h, ImageWorkerParams params) {
        if (!(data instanceof MediaClipInfo)) {
            return getDefaultBitmap();
        }
        Bitmap result;
        final MediaClipInfo clipInfo = (MediaClipInfo) data;
        if (clipInfo.isImage()) {
            result = ThumbnailLoader.loadThumbnail(mContext, mCacheConfig, data, w, h);
        } else {
            // Video clips use the frame at the clip's start time, not the file's first frame.
            result = ThumbnailLoader.ffmpegExtractThumbnail(clipInfo.getVideoFileInfo().getPath(), clipInfo.getStartTime(), w, h, false);
        }
        return result != null ? result : getDefaultBitmap();
    }

    @Override
    protected String getCacheKey(Object data) {
        if (data instanceof MediaClipInfo) {
            return getVideoKey((MediaClipInfo) data);
        }
        return super.getCacheKey(data);
    }

    private String getVideoKey(MediaClipInfo clipInfo) {
        // One file used with start times 2000000 and 0 gives two keys, path/2000000 and path/0, so
        // each start point caches its own thumbnail.
        return clipInfo.getVideoFileInfo().getPath() + "/" + clipInfo.getStartTime();
    }
}
