/*
 * Loads bitmaps for a list of paths on an I/O thread and hands them to a listener on the Android
 * main thread, trying a cache-only pass before falling back to decoding. loadBitmaps concatenates
 * two sources. The first succeeds only if every path is already cached. The second fills the gaps
 * through loadDrawable, which checks the cache, calls the subclass's decodeBitmap and stores the
 * result. The cache field stays null until init runs, and every cache access checks for that, so
 * loading still works without a cache.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BitmapLoader {

    /**
     * Callbacks for loadBitmaps: onStart runs on the calling thread before any work starts, and
     * the other three run on the main thread.
     */
    public interface LoadListener {
        void onLoaded(List<String> urls, List<Bitmap> bitmaps);

        void onError(Throwable throwable);

        void onStart();

        /**
         * Called from the completion action of loadBitmaps, so only after the decoding pass
         * finishes; a full cache hit or an error never reaches it.
         */
        void getPosition();
    }

    protected Context context;
    protected Resources resources;
    /**
     * Null until init runs; every use below checks for null, and loading then relies on
     * decodeBitmap alone.
     */
    protected CacheConfig cache;
    private CacheConfig.ImageCacheParams cacheConfig;

    protected BitmapLoader(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Runs one cache operation chosen by an Integer code: 0 clears, 1 calls pauseCache, 2 flushes
     * and 3 calls resume, while any other code does nothing.
     */
    protected class CacheTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runAction(params);
        }

        protected Void runAction(Object... params) {
            // params[0] must be an Integer; an empty array or another type throws before any case
            // is reached.
            switch (((Integer) params[0]).intValue()) {
                case 0:
                    clearCache();
                    break;
                case 1:
                    pauseCache();
                    break;
                case 2:
                    flushCache();
                    break;
                case 3:
                    resume();
                    break;
            }
            return null;
        }
    }

    /**
     * Does nothing, not even onStart, when paths is null or empty. Example: for paths a, b and c
     * with only a and b cached, the cache-only source completes without emitting at c. The
     * extracting source then reads a and b from the cache and decodes c, and onLoaded receives all
     * three in a single call on the main thread.
     */
    public void loadBitmaps(final List<String> paths, final int reqWidth, final int reqHeight, final LoadListener listener) {
        if (paths != null && paths.size() > 0) {
            if (listener != null) {
                listener.onStart();
            }
            Observable.concat(createLoadObservable(paths), createExtractObservable(paths, reqWidth, reqHeight)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Bitmap>>() {
                @Override
                public void accept(List<Bitmap> bitmaps) {
                    deliver(bitmaps);
                }

                public void deliver(List<Bitmap> bitmaps) {
                    if (listener != null) {
                        listener.onLoaded(paths, bitmaps);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    deliverError(throwable);
                }

                public void deliverError(Throwable throwable) {
                    Logger.error("ImageWorker", "loadImageThread occur exception", throwable);
                    if (listener != null) {
                        listener.onError(throwable);
                    }
                }
            }, new Action() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.getPosition();
                    }
                }
            });
        }
    }

    /**
     * Emits a list only when every path has a valid cached drawable; on the first miss, or with no
     * cache at all, it completes empty so concat moves on to the extracting source.
     */
    private Observable<List<Bitmap>> createLoadObservable(final List<String> paths) {
        return Observable.create(new ObservableOnSubscribe<List<Bitmap>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Bitmap>> emitter) {
                if (cache == null) {
                    emitter.onComplete();
                    return;
                }
                List<Bitmap> bitmapList = new ArrayList();
                for (String path : paths) {
                    BitmapDrawable drawable = cache.getDrawable(keyOf(path));
                    if (ImageUtils.isBitmapDrawableValid(drawable)) {
                        bitmapList.add(drawable.getBitmap());
                    } else {
                        emitter.onComplete();
                        return;
                    }
                }
                // Left uncompleted, so concat never subscribes to the extracting source
                emitter.onNext(bitmapList);
            }
        });
    }

    /**
     * Builds the full result, taking each path from the cache when valid and otherwise from
     * loadDrawable; it always completes, so the listener's completion action follows onLoaded.
     */
    private Observable<List<Bitmap>> createExtractObservable(final List<String> paths, final int reqWidth, final int reqHeight) {
        return Observable.create(new ObservableOnSubscribe<List<Bitmap>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Bitmap>> emitter) {
                List<Bitmap> bitmapList = new ArrayList();
                for (String path : paths) {
                    BitmapDrawable drawable = cache != null ? cache.getDrawable(keyOf(path)) : null;
                    if (!ImageUtils.isBitmapDrawableValid(drawable)) {
                        drawable = loadDrawable(path, reqWidth, reqHeight);
                    }
                    if (ImageUtils.isBitmapDrawableValid(drawable)) {
                        bitmapList.add(drawable.getBitmap());
                    } else {
                        // Failed paths are dropped, so the emitted list can be shorter than paths,
                        // and positions need not line up with the urls passed to onLoaded.
                        Logger.warn("ImageWorker", "extract bitmap failed, bitmap == null");
                    }
                }
                emitter.onNext(bitmapList);
                emitter.onComplete();
            }
        });
    }

    /**
     * Builds the cache from params, then runs code 1 through CacheTask, which reaches initCache on
     * the new cache by way of pauseCache.
     */
    public void init(Context context, CacheConfig.ImageCacheParams params) {
        this.cacheConfig = params;
        this.cache = CacheConfig.create(context, this.cacheConfig);
        new CacheTask().execute(new Integer[]{Integer.valueOf(1)});
    }

    /**
     * Returns null when neither the cache nor the decoder yields a bitmap; an OutOfMemoryError
     * from either step is caught and printed rather than thrown.
     */
    protected BitmapDrawable loadDrawable(Object source, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapDrawable drawable = null;
        String key = keyOf(source);
        if (this.cache != null) {
            try {
                bitmap = this.cache.getBitmap(key);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Empties the whole cache when the lookup runs out of memory, then falls through
                // to decoding.
                this.cache.clearCache();
            }
        }
        if (bitmap == null) {
            try {
                bitmap = decodeBitmap(source, reqWidth, reqHeight);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        if (bitmap != null) {
            // The wrapper type depends on CacheUtils.useBitmapDrawable; either way the drawable is
            // stored under the same key, so later loads of this path find it in the cache.
            if (CacheUtils.useBitmapDrawable()) {
                drawable = new BitmapDrawable(this.resources, bitmap);
            } else {
                drawable = new RefCountedBitmapDrawable(this.resources, bitmap);
            }
            if (this.cache != null) {
                this.cache.addDrawable(key, drawable);
            }
        }
        return drawable;
    }

    /**
     * The cache key is the source's string form; a null source gives the key "null", and sources
     * with equal strings share one entry.
     */
    protected String keyOf(Object source) {
        return String.valueOf(source);
    }

    @Deprecated
    protected void resume() {
    }

    /**
     * Calls initCache on the cache; CacheTask code 1, and so init, reaches it.
     */
    protected void pauseCache() {
        if (this.cache != null) {
            this.cache.initCache();
        }
    }

    protected void clearCache() {
        if (this.cache != null) {
            this.cache.clearCache();
        }
    }

    protected void flushCache() {
        if (this.cache != null) {
            this.cache.flush();
        }
    }

    /**
     * Subclasses produce the bitmap for a source at the requested size; returning null makes
     * loadDrawable return null, and that path is then skipped.
     */
    protected abstract Bitmap decodeBitmap(Object source, int reqWidth, int reqHeight);
}
