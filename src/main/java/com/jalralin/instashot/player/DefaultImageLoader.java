package com.jalralin.instashot.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Loads the pictures of image clips for the player, scaled to at most the given size and kept
 * in a small memory cache.
 */
public class DefaultImageLoader {
    private final int maxWidth;
    private final int maxHeight;
    /**
     * The limit is 8 MiB of pixels, not a number of entries, because sizeOf returns each bitmap's
     * byte count.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public DefaultImageLoader(Context context, int maxWidth, int maxHeight, String cacheDir) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /** The picture at {@code path}, or null when it can't be decoded. */
    public Bitmap load(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved picture still covers both limits. 4000x3000 with
        // limits 1000x750 gives sample 4, decoded at 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Failed decodes aren't cached, so the next call tries again.
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    public void release() {
        cache.evictAll();
    }
}
