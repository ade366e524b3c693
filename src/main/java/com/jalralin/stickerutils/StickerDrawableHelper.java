/*
 * Lazily created singleton that decodes sticker sheets on a background ThreadQueue and keeps them
 * in a CacheConfig image cache keyed by the id as text. load records each id in sLoadedState so it
 * is decoded once, then decodes it off the calling thread and stores the result in mCache. It
 * reports back through the listener, posted with HandlerUtils. getBitmap reads that cache, so
 * StickerDrawable can draw once a load has finished. release drops the listener and clears the
 * cache, the loaded-state map and the bitmap holders.
 */
package com.jalralin.stickerutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.collection.ArrayMap;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ThreadQueue;
import com.jalralin.instashot.AppContext;
import com.jalralin.utils.NativeBitmapHolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StickerDrawableHelper {

    private static StickerDrawableHelper sInstance;

    private Listener mListener;
    private Context mContext;

    private static volatile ArrayMap<String, NativeBitmapHolder> sDrawables = new ArrayMap<>(15);
    private static ArrayMap<Integer, Boolean> sLoadedState = new ArrayMap<>(15);
    private CacheConfig mCache;

    private static volatile ThreadQueue sThreadQueue = new ThreadQueue("StickerThreadQueue");

    public interface Listener {
        @MainThread
        void onShown(String category);
        @MainThread
        void onLoaded(String category);
        @MainThread
        void onError(String category, Throwable t);
    }

    private StickerDrawableHelper() {
        mContext = AppContext.getContext();

        CacheConfig.ImageCacheParams imageCacheParams = new CacheConfig.ImageCacheParams(mContext, "thumbs");
        imageCacheParams.memoryCacheEnabled = false;
        imageCacheParams.setMemCacheSizePercent(0.2f);    // 内存缓存
        mCache = CacheConfig.create(mContext, imageCacheParams);
    }

    public static StickerDrawableHelper getInstance() {
        // Created on the first call; later calls return the same instance.
        if (sInstance == null) {
            sInstance = new StickerDrawableHelper();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void preloadAll() {
        // -1 appears four times; once the first call marks it loaded, the repeats return early,
        // though each still fires onLoaded.
        List<Integer> list = Arrays.asList(
                new Integer[]{-1, -1, -1,-1,
                        -1,-5,
                        -6,-7,-8,
                        -9,-10,
                        -11,-12});

        for (int i = 0; i < list.size(); i++) {
            load(list.get(i));
        }
    }

    public void load(@DrawableRes int drawableId) {

        // onLoaded fires on the calling thread at the start of every call, before any check or
        // decode.
        if (mListener != null) {
            mListener.onLoaded(String.valueOf(drawableId));
        }

        synchronized (StickerDrawableHelper.class) {
            // True means decoded or already queued; false means the last decode returned null, so
            // a later call tries again.
            if (sLoadedState.containsKey(drawableId)) {
                boolean loaded = sLoadedState.get(drawableId);
                if (loaded)
                    return;
            }
        }

        synchronized (StickerDrawableHelper.class) {
            // Marked before posting so that repeat calls made while the decode is queued do not
            // queue it again.
            sLoadedState.put(drawableId, true);
        }

        final int resId = drawableId;

        sThreadQueue.post(new Runnable() {

            @Override
            public void run() {

                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel and has no alpha channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap bitmap;

                    // Negative ids name sample images found through TwitterStickerHelper; zero and
                    // above are decoded as drawable resources.
                    if (resId < 0) {
                        Uri uri = PathUtils.pathToUri(TwitterStickerHelper.getSampleImagePath(mContext, resId));
                        bitmap = ImageUtils.decodeUri(mContext, uri, options);
                    } else {
                        bitmap = ImageUtils.decodeResourceWithOptions(mContext.getResources(), resId, options);
                    }

                    synchronized (StickerDrawableHelper.class) {
                        // Guarded by the class lock, like every other access to sLoadedState.
                        sLoadedState.put(resId, bitmap != null);
                    }

                    if (bitmap != null) {

                        // The key is the id as text, so -5 becomes "-5", matching the lookup in
                        // getBitmap.
                        mCache.put(String.valueOf(resId), new BitmapDrawable(mContext.getResources(), bitmap));

                        HandlerUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onShown(String.valueOf(resId));
                                }
                            }
                        });
                    }

                } catch (final Throwable throwable) {
                    // Any Throwable during decoding, OutOfMemoryError included, is logged and
                    // reported through onError.
                    Logger.e("StickerDrawableHelper", "Error loading group emoji", throwable);

                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onError(String.valueOf(resId), throwable);
                            }
                        }
                    });

                }
            }
        });
    }

    public Bitmap getBitmap(@DrawableRes int drawableId) {

        // Null when the id was never loaded, its decode is still running, or the decode failed.
        BitmapDrawable bitmapDrawable = mCache.get(String.valueOf(drawableId));

        if (bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        }

        return null;
    }

    public void release() {

        mListener = null;

        if (mCache != null)
            mCache.clear();

        synchronized (StickerDrawableHelper.class) {
            // After this, load decodes every id again.
            sLoadedState.clear();
        }

        // Each holder is released before its entry is removed through the iterator, leaving
        // sDrawables empty.
        Iterator it = sDrawables.entrySet().iterator();
        while (it.hasNext()) {
            ArrayMap.Entry pair = (ArrayMap.Entry)it.next();
            ((NativeBitmapHolder) pair.getValue()).release();
            it.remove();
        }
    }

}
