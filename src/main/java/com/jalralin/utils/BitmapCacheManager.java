package com.jalralin.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Frees the bitmaps that the image loader keeps in memory (called when a sticker screen closes).
 */
public class BitmapCacheManager {
    private static BitmapCacheManager instance;
    private final Context context;

    /**
     * Keeps the application context only, so the singleton never holds on to the screen that first
     * asked for it.
     */
    private BitmapCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BitmapCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCacheManager(context);
        }
        return instance;
    }

    public void release() {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }
}
