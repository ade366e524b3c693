package com.jalralin.baseutils.cache;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizing rules of the image caches.
 */
public class CacheUtils {

    /**
     * The square thumbnail side in pixels for the screen's shorter side: 96 up to 480, 160 up to
     * 768, 200 below 1080, else 240.
     */
    public static int getThumbnailSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side does not change on rotation, so 720x1280 gives 160 in either
        // orientation.
        int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (minSize <= 480) {
            return 96;
        } else if (minSize <= 768) {
            return 160;
        } else if (minSize < 1080) {
            return 200;
        }
        return 240;
    }

    /**
     * Plain BitmapDrawables are cached from Honeycomb on, where bitmaps live on the Java heap;
     * before that a reference-counted drawable tracks when a bitmap may be recycled.
     */
    public static boolean useBitmapDrawable() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }
}
