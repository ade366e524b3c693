/*
 * Fetches bitmaps by key without a view: there is no cancel, pause or early exit, so each started
 * load runs to its end and is cached. getCacheKey gives the key used for both lookups and for
 * storing, and subclasses supply processBitmap. Until initImageCache is called every cache step is
 * skipped and each load calls processBitmap. A memory hit calls back on the calling thread; other
 * outcomes are posted through HandlerUtils.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.utils.HandlerUtils;

/**
 * Loads images into the cache without a view: the memory cache is asked first, then a task on
 * ThreadPools.taskExecutor asks the disk cache and else calls processBitmap. The listener hears
 * each step on the main thread.
 */
public abstract class ImageWorker {

    public interface OnLoadListener {
        void onLoadStart(Object data);

        void onLoadSuccess(Object data, BitmapDrawable drawable);

        void onLoadFailed(Throwable e);

        void onLoadFinished();

        Bitmap.Config getBitmapConfig();
    }

    protected final Context context;
    protected CacheConfig mCacheConfig;

    protected ImageWorker(Context context) {
        this.context = context;
    }

    public void initImageCache(Context context, CacheConfig.ImageCacheParams params) {
        mCacheConfig = CacheConfig.create(context, params);
        // Initialisation runs on the pool so the caller does not wait; nothing here makes later
        // loads wait for it.
        ThreadPools.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCacheConfig.initCache();
            }
        });
    }

    protected String getCacheKey(Object data) {
        return String.valueOf(data);
    }

    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight, OnLoadListener listener);

    public void loadImage(final Object data, final int reqWidth, final int reqHeight, final OnLoadListener listener) {
        if (data == null) {
            return;
        }
        if (listener != null) {
            listener.onLoadStart(data);
        }
        final String key = getCacheKey(data);
        BitmapDrawable cached = mCacheConfig != null ? mCacheConfig.getBitmapFromMemCache(key) : null;
        // A hit answers before loadImage returns, with onLoadSuccess and then onLoadFinished.
        if (cached != null) {
            if (listener != null) {
                listener.onLoadSuccess(data, cached);
                listener.onLoadFinished();
            }
            return;
        }
        ThreadPools.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawable = null;
                Throwable error = null;
                try {
                    Bitmap bitmap = mCacheConfig != null ? mCacheConfig.getBitmap(key) : null;
                    if (bitmap == null) {
                        bitmap = processBitmap(data, reqWidth, reqHeight, listener);
                    }
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (mCacheConfig != null) {
                            mCacheConfig.addDrawable(key, drawable);
                        }
                    } else {
                        // A null bitmap becomes an exception so onLoadFailed always gets a
                        // non-null Throwable; for data "a.jpg" the message ends with data=a.jpg.
                        error = new IllegalStateException("load bitmap failed, bitmap == null, data=" + data);
                    }
                } catch (Throwable t) {
                    // Catches Throwable, so errors such as OutOfMemoryError during decode are also
                    // reported through onLoadFailed.
                    error = t;
                }
                final BitmapDrawable result = drawable;
                final Throwable failure = error;
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Lookup, decode and caching have already happened, so a load with no
                        // listener still fills the cache.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onLoadSuccess(data, result);
                        } else {
                            listener.onLoadFailed(failure);
                        }
                        // Follows either outcome, so every request past the null-data check gets
                        // onLoadFinished once.
                        listener.onLoadFinished();
                    }
                });
            }
        });
    }
}
