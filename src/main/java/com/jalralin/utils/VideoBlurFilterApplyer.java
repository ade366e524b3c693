/*
 * Specializes BlurFilterApplier to work on one video frame at videoTime, decoded through
 * ThumbnailLoader.ffmpegExtractThumbnail at the requested size.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.gallery.util.ThumbnailLoader;

public class VideoBlurFilterApplyer extends BlurFilterApplier {
    private final String tag = "VideoBlurFilterApplyer";
    private long videoTime;

    public VideoBlurFilterApplyer(Context context, String path, int radius, long videoTime) {
        super(context, path, radius);
        this.videoTime = videoTime;
    }

    @Override
    String buildCacheKey(Object path) {
        // Appending the frame time gives frames at 0 and 1500000 from the same file distinct keys.
        return super.buildCacheKey(path) + "/" + videoTime;
    }

    @Override
    Bitmap decodeBlurred(String path, int width, int height) {
        return ThumbnailLoader.ffmpegExtractThumbnail(path, videoTime, width, height, false);
    }
}
