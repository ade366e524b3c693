/*
 * Loads one drawable for a single source, answering at once from the cache when it can and
 * otherwise decoding on an I/O thread and reporting on the main thread. loadFilter does the cache
 * lookup itself, then runs loadDrawable inside an Observable. loadDrawable tries the cache's
 * bitmap store, then the subclass's decodeBitmap, which also receives the listener, and stores
 * what it gets. The cache is null until init runs, and all cache access checks for that.
 * FilterCacheTask maps integer codes to the cache maintenance methods.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class EffectBitmapLoader {

    /**
     * Callbacks for loadFilter; on a cache hit they all run on the calling thread, otherwise
     * onLoaded, onError and onComplete run on the main thread.
     */
    public interface FilterListener {

        void onStart(Object o);

        void onLoaded(Object o, BitmapDrawable bitmapDrawable);

        void onError(Throwable th);

        void onComplete();

        Bitmap.Config getConfig();
    }

    protected Context context;
    protected Resources resources;
    protected CacheConfig cache;
    private CacheConfig.ImageCacheParams cacheConfig;

    /**
     * Code mapping: 0 clears, 1 calls pauseCache, 2 flushes, 3 calls resume, and other codes do
     * nothing; params[0] must be an Integer.
     */
    protected class FilterCacheTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runAction(params);
        }

        protected Void runAction(Object... params) {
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

    protected abstract Bitmap decodeBitmap(Object source, int reqWidth, int reqHeight, FilterListener listener);

    /**
     * Keeps the application context rather than the one passed in, while resources still come from
     * the given context.
     */
    protected EffectBitmapLoader(Context context) {
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
    }

    /**
     * A null source does nothing at all. A cache hit calls onLoaded and then onComplete
     * synchronously and returns without starting any background work.
     */
    public void loadFilter(final Object source, final int reqWidth, final int reqHeight, final FilterListener listener) {
        if (source != null) {
            if (listener != null) {
                listener.onStart(source);
            }
            BitmapDrawable drawable = null;
            if (this.cache != null) {
                drawable = this.cache.getDrawable(keyOf(source));
            }
            // The hit test here is only non-null, with no validity check on the cached drawable.
            if (drawable != null) {
                if (listener != null) {
                    listener.onLoaded(source, drawable);
                    listener.onComplete();
                }
                return;
            }
            Observable.create(new ObservableOnSubscribe<BitmapDrawable>() {
                @Override
                public void subscribe(ObservableEmitter<BitmapDrawable> emitter) {
                    BitmapDrawable drawable = EffectBitmapLoader.this.loadDrawable(source, reqWidth, reqHeight, listener);
                    // A null result becomes an error; the emitter ignores the onComplete that
                    // follows, so on failure the listener gets onError but not onComplete.
                    if (drawable == null) {
                        emitter.onError(new Exception("extract bitmap failed, bitmap == null"));
                    } else {
                        emitter.onNext(drawable);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BitmapDrawable>() {
                @Override
                public void accept(BitmapDrawable bitmapDrawable) {
                    deliver(bitmapDrawable);
                }

                public void deliver(BitmapDrawable bitmapDrawable) {
                    if (listener != null) {
                        listener.onLoaded(source, bitmapDrawable);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    deliverError(throwable);
                }

                public void deliverError(Throwable throwable) {
                    Logger.error("ImageWorker", "loadFilterThread occur exception", throwable);
                    if (listener != null) {
                        listener.onError(throwable);
                    }
                }
            }, new Action() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Creates the cache from params and runs code 1, which reaches initCache through pauseCache.
     */
    public void init(Context context, CacheConfig.ImageCacheParams params) {
        this.cacheConfig = params;
        this.cache = CacheConfig.create(context, this.cacheConfig);
        new FilterCacheTask().execute(new Integer[]{Integer.valueOf(1)});
    }

    /**
     * Tries the cache's bitmap first, then decodeBitmap with the listener. An OutOfMemoryError in
     * the lookup clears the whole cache, one in decoding is only printed, and null comes back when
     * no bitmap is found.
     */
    protected BitmapDrawable loadDrawable(Object source, int reqWidth, int reqHeight, FilterListener listener) {
        Bitmap bitmap = null;
        BitmapDrawable drawable = null;
        String key = keyOf(source);
        if (this.cache != null) {
            try {
                bitmap = this.cache.getBitmap(key);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                this.cache.clearCache();
            }
        }
        if (bitmap == null) {
            try {
                bitmap = decodeBitmap(source, reqWidth, reqHeight, listener);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        if (bitmap != null) {
            // The wrapper type comes from CacheUtils.useBitmapDrawable; the drawable is stored
            // under the same key, so the next loadFilter for this source is answered from the
            // cache.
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
     * Uses the source's string form; loadFilter never passes null, so the key "null" does not
     * arise from it.
     */
    protected String keyOf(Object source) {
        return String.valueOf(source);
    }

    @Deprecated
    protected void resume() {
    }

    /**
     * Calls initCache; FilterCacheTask code 1 reaches it.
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
}
