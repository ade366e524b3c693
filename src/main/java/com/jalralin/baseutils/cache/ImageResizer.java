package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageCache that decodes image files, given by path, down to about the requested size.
 */
public class ImageResizer extends ImageCache {

    public ImageResizer(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerParams params) {
        return decodeSampledBitmapFromFile(String.valueOf(data), reqWidth, reqHeight, mCacheConfig);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, CacheConfig cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would return no bitmap.
        options.inJustDecodeBounds = false;
        // Called after inSampleSize is set, so the options it is given hold the final sample size
        // and bounds.
        applyConfig(options, cache);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // 4000x3000 asked at 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 wide,
        // so 4. A non-positive request returns 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Lets the decode draw into a bitmap the cache no longer holds, when one fits, and makes
     * the result mutable so it can be reused later in turn.
     */
    public static void applyConfig(BitmapFactory.Options options, CacheConfig cache) {
        // Set even with no bitmap to reuse, so this result can itself be reused later.
        options.inMutable = true;
        if (cache != null) {
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }
}
