/*
 * An image resizer that decodes thumbnails for picker entities and clip objects. processBitmap
 * sorts the data first as video, then as image, and returns null for anything else. getCacheKey
 * builds keys from the path plus duration, start time or id depending on the class, so each of
 * these gets its own cache entry.
 */
package com.jalralin.appwall;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.gallery.util.ThumbnailLoader;
import com.jalralin.instashot.data.MediaFileInfo;
import com.jalralin.instashot.videoengine.MediaClipInfo;
import com.zenvafen.filepicker.entity.AudioItem;
import com.zenvafen.filepicker.entity.DocumentItem;
import com.zenvafen.filepicker.entity.ImageItem;

public class ThumbnailFetcher extends ImageResizer {

    public ThumbnailFetcher(Context context) {
        super(context);
    }

    /**
     * A DocumentItem always takes the video loader, a MediaClipInfo follows its isImage flag, and
     * an AudioItem is sorted by MIME prefix.
     */
    private boolean isVideo(Object obj) {
        if (obj instanceof DocumentItem) {
            return true;
        }
        if (obj instanceof MediaClipInfo && !((MediaClipInfo) obj).isImage()) {
            return true;
        }
        if (obj instanceof AudioItem) {
            String mimeType = ((AudioItem) obj).getMimeType();
           // For audio items the decoder is picked by MIME prefix, and a null MIME type is not
           // video.
           return mimeType != null && mimeType.startsWith("video/");
        }
        return false;
    }

    private boolean isImage(Object obj) {
        if (obj instanceof ImageItem) {
            return true;
        }
        if (obj instanceof MediaClipInfo && ((MediaClipInfo) obj).isImage()) {
            return true;
        }
        if (obj instanceof AudioItem) {
            String mimeType = ((AudioItem) obj).getMimeType();
            return mimeType != null && mimeType.startsWith("image/");
        }
        return false;
    }

    @Override
    protected Bitmap processBitmap(Object data, int width, int height, ImageCache.ImageWorkerParams params) {
        // The video test runs first; data matching neither test yields null. mContext and
        // mCacheConfig come from ImageResizer.
        if (isVideo(data)) {
          return ThumbnailLoader.loadThumbnail(mContext, mCacheConfig, data, width, height);
        } else if (isImage(data)) {
          return ThumbnailLoader.loadThumbnailByPath(mContext, mCacheConfig, data, width, height);
        }
        return null;
    }

    @Override
    protected String getCacheKey(Object data) {
        if (data instanceof com.zenvafen.filepicker.entity.MediaItem) {
            com.zenvafen.filepicker.entity.MediaItem obj = (com.zenvafen.filepicker.entity.MediaItem) data;
            // Path and duration are joined without a separator. For example, "/a/b.mp4" with
            // duration 1200 gives "/a/b.mp41200", so a changed duration maps to a new entry.
            return obj.getPath() + obj.getDuration();
        } else if (data instanceof MediaClipInfo) {
           MediaClipInfo mediaClipInfo = (MediaClipInfo) data;
           return videoKey(mediaClipInfo);
        } else if (data instanceof MediaFileInfo) {
            MediaFileInfo mediaItem = (MediaFileInfo) data;
            return dataKey(mediaItem);
        } else {
            return super.getCacheKey(data);
        }
    }

    private String videoKey(MediaClipInfo mediaClipInfo) {
        // For example, path "/x.mp4" at start time 5000 gives "/x.mp4/5000", so clips trimmed from
        // the same file at different starts are cached apart.
        return mediaClipInfo.getFileInfo().getPath() + "/" + mediaClipInfo.getStartTime();
    }

    private String dataKey(MediaFileInfo mediaItem) {
        // Keys join the path and the id with "/", so the same path with different ids is cached
        // apart.
        return mediaItem.getPath() + "/" + mediaItem.getId();
    }
}
