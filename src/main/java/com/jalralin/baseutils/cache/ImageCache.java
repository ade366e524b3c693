/*
 * Each request runs as a LoadTask linked to its view only through an AsyncDrawable set as the
 * view's drawable: the drawable weakly holds the task and the task weakly holds the view, so
 * getLoadTask finds a view's current load and attachedView tells a task whether it is still that
 * load. Subclasses supply processBitmap and may change getCacheKey and getTaskExecutor. Until
 * addImageCache is called every cache step is skipped and each load calls processBitmap. Results
 * are posted through HandlerUtils.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads images into ImageViews off the main thread: the memory cache is asked at once, then a
 * task on getTaskExecutor() asks the disk cache and else calls processBitmap, stores the result
 * in both caches and shows it, fading in unless turned off. A newer request for the same view
 * cancels the older one; the view shows the loading image meanwhile.
 */
public abstract class ImageCache {
    private static final String TAG = "ImageWorker";
    private static final int FADE_IN_TIME = 200;

    /**
     * Told the steps of one load into an ImageView.
     */
    public interface ImageWorkerParams {
        void onLoadStart(Object data, ImageView imageView);

        void onLoadFinished(Object data, ImageView imageView, BitmapDrawable bd);

        void onMemoryHit(Object data, ImageView imageView, BitmapDrawable bd);

        void onDiskHit(Object data, ImageView imageView, BitmapDrawable bd);

        void onDecodeComplete(Object data, ImageView imageView, BitmapDrawable bd);

        void onEvent(Object data, int what, Object extra);
    }

    /**
     * Told the steps of loading a list of images.
     */
    public interface LoadCallback {
        void onCancel();

        void onStart();

        void onLoaded(List<String> urls, List<Bitmap> bitmaps);

        void onError(Throwable throwable);
    }

    public static class ImageCacheParams extends CacheConfig.ImageCacheParams {
        public ImageCacheParams(Context context, String uniqueName) {
            super(context, uniqueName);
        }

        public ImageCacheParams(String diskCacheDir) {
            super(diskCacheDir);
        }
    }

    protected final Context mContext;
    protected final Resources mResources;
    protected CacheConfig mCacheConfig;
    private Drawable loadingImage;
    private boolean fadeInBitmap = true;
    /**
     * Volatile because worker threads read it while another thread sets it; when true, tasks skip
     * lookup and decode and drop their result.
     */
    private volatile boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseWorkLock = new Object();

    protected ImageCache(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight) {
        loadImage(data, imageView, reqWidth, reqHeight, null);
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight, ImageWorkerParams listener) {
        if (data == null || imageView == null) {
            return;
        }
        if (listener != null) {
            listener.onLoadStart(data, imageView);
        }
        // The memory lookup runs on the calling thread, so a hit is shown at once, without
        // fade-in, and any load still pending for this view is cancelled.
        BitmapDrawable value = mCacheConfig != null ? mCacheConfig.getBitmapFromMemCache(getCacheKey(data)) : null;
        if (value != null) {
            cancelWork(imageView);
            imageView.setImageDrawable(value);
            if (listener != null) {
                listener.onMemoryHit(data, imageView, value);
                listener.onLoadFinished(data, imageView, value);
            }
        } else if (cancelPotentialWork(data, imageView)) {
            LoadTask task = new LoadTask(data, imageView, reqWidth, reqHeight, listener);
            // The AsyncDrawable ties view and task: later requests reach this task through it to
            // cancel or keep it, and the result is shown only while the view still holds it.
            imageView.setImageDrawable(new AsyncDrawable(loadingImage, task));
            getTaskExecutor().execute(task);
        }
    }

    protected Executor getTaskExecutor() {
        return ThreadPools.taskExecutor;
    }

    protected String getCacheKey(Object data) {
        return String.valueOf(data);
    }

    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerParams params);

    /**
     * resId names a drawable or a colour.
     */
    public void setLoadingImage(int resId) {
        // Until this is called loadingImage is null and each AsyncDrawable uses a transparent
        // layer instead.
        loadingImage = mResources.getDrawable(resId, null);
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    public void addImageCache(Context context, CacheConfig.ImageCacheParams params) {
        mCacheConfig = CacheConfig.create(context, params);
        // Initialisation is queued on the same executor as load tasks so the caller does not wait;
        // nothing here orders it before loads queued later.
        getTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mCacheConfig.initCache();
            }
        });
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing wakes tasks blocked in the pause loop so they see the exit flag and end.
        setPauseWork(false);
    }

    /**
     * While paused, started tasks wait before they decode (e.g. during a fling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                // Only a resume wakes waiters, and each re-checks pauseWork in its loop; setting
                // cancelled does not notify, so a task cancelled while paused stays parked until
                // the resume.
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void clearMemory() {
        if (mCacheConfig != null) {
            mCacheConfig.clearMemory();
        }
    }

    public void clearCache() {
        if (mCacheConfig != null) {
            mCacheConfig.clearCache();
        }
    }

    public void flushCache() {
        if (mCacheConfig != null) {
            mCacheConfig.flush();
        }
    }

    public void closeCache() {
        if (mCacheConfig != null) {
            mCacheConfig.close();
        }
    }

    public static void cancelWork(ImageView imageView) {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /**
     * False when the view already loads this very data; else the older load is cancelled.
     */
    static boolean cancelPotentialWork(Object data, ImageView imageView) {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            // Compared with equals, so two equal path Strings count as the same load and the
            // second request starts nothing.
            if (task.data != null && task.data.equals(data)) {
                return false;
            }
            // Only the flag is set; the older task keeps running until its next check of
            // cancelled, and its posted result is discarded.
            task.cancelled = true;
        }
        return true;
    }

    private static LoadTask getLoadTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskReference.get() : null;
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (fadeInBitmap) {
            // Fades from transparent to the image over FADE_IN_TIME, 200 ms; the view then holds
            // the TransitionDrawable, not the BitmapDrawable itself.
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), drawable});
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    private static class AsyncDrawable extends LayerDrawable {
        /**
         * Weak, so a view's drawable does not keep a task alive; until it runs the task is held by
         * the executor's queue.
         */
        final WeakReference<LoadTask> taskReference;

        AsyncDrawable(Drawable loading, LoadTask task) {
            super(new Drawable[]{loading != null ? loading : new ColorDrawable(Color.TRANSPARENT)});
            taskReference = new WeakReference<>(task);
        }
    }

    private class LoadTask implements Runnable {
        final Object data;
        /**
         * Weak, so a queued task does not keep a dropped view alive; once the view is collected
         * attachedView gives null and the result is not shown.
         */
        final WeakReference<ImageView> viewReference;
        final int reqWidth;
        final int reqHeight;
        final ImageWorkerParams listener;
        volatile boolean cancelled;

        LoadTask(Object data, ImageView imageView, int reqWidth, int reqHeight, ImageWorkerParams listener) {
            this.data = data;
            this.viewReference = new WeakReference<>(imageView);
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.listener = listener;
        }

        ImageView attachedView() {
            ImageView imageView = viewReference.get();
            // The view must still hold the AsyncDrawable built for this task; if it has been given
            // another load or image since, a late result would overwrite it, so null is returned.
            return imageView != null && getLoadTask(imageView) == this ? imageView : null;
        }

        @Override
        public void run() {
            synchronized (pauseWorkLock) {
                // Waits only while paused and not cancelled; an interrupt ends the task with no
                // result and no listener call.
                while (pauseWork && !cancelled) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            String key = getCacheKey(data);
            BitmapDrawable drawable = null;
            boolean diskHit = false;
            try {
                Bitmap bitmap = null;
                // Each stage re-reads cancelled and exitTasksEarly, so a cancel that arrives
                // during the lookup still skips processBitmap.
                if (mCacheConfig != null && !cancelled && !exitTasksEarly) {
                    bitmap = mCacheConfig.getBitmap(key);
                    diskHit = bitmap != null;
                }
                if (bitmap == null && !cancelled && !exitTasksEarly) {
                    bitmap = processBitmap(data, reqWidth, reqHeight, listener);
                }
                if (bitmap != null) {
                    // The drawable is cached even if the task was cancelled after decoding, so a
                    // later request for the key hits memory.
                    drawable = CacheUtils.useBitmapDrawable() ? new BitmapDrawable(mResources, bitmap)
                            : new RefCountedBitmapDrawable(mResources, bitmap);
                    if (mCacheConfig != null) {
                        mCacheConfig.addDrawable(key, drawable);
                    }
                }
            } catch (Throwable t) {
                Logger.e(TAG, "load " + key + " failed", t);
            }
            final BitmapDrawable result = drawable;
            final boolean fromDisk = diskHit;
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = attachedView();
                    // Re-checked on the posting side: a cancel or exit that came after decoding
                    // still keeps the result off the view and skips every listener call.
                    if (cancelled || exitTasksEarly || imageView == null) {
                        return;
                    }
                    if (result != null) {
                        setImageDrawable(imageView, result);
                    }
                    if (listener != null) {
                        if (result != null) {
                            if (fromDisk) {
                                listener.onDiskHit(data, imageView, result);
                            } else {
                                listener.onDecodeComplete(data, imageView, result);
                            }
                        }
                        // Sent after onDiskHit or onDecodeComplete, and also on failure with a
                        // null drawable.
                        listener.onLoadFinished(data, imageView, result);
                    }
                }
            });
        }
    }
}
