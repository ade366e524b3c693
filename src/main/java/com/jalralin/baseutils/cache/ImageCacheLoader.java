/*
 * Adapts BitmapLoader's LoadListener to ImageCache.LoadCallback, passing on onStart, onLoaded and
 * onError; onCancel is never called from here.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A BitmapLoader told through an ImageCache.LoadCallback.
 */
public abstract class ImageCacheLoader extends BitmapLoader {

    protected ImageCacheLoader(Context context) {
        super(context);
    }

    /**
     * A null callback is allowed: the load still runs and each event is dropped.
     */
    public void load(List<String> urls, int reqWidth, int reqHeight, final ImageCache.LoadCallback callback) {
        loadBitmaps(urls, reqWidth, reqHeight, new LoadListener() {
            @Override
            public void onLoaded(List<String> loadedUrls, List<Bitmap> bitmaps) {
                if (callback != null) {
                    callback.onLoaded(loadedUrls, bitmaps);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            // Has no counterpart in LoadCallback and does nothing.
            @Override
            public void getPosition() {
            }
        });
    }
}
