/*
 * create builds the memory level at once, while the disk level is opened lazily, by initCache or
 * by the first disk access, and is reset by clearCache and close so the next access opens it
 * again. Every disk step runs under diskLock, so opening, reading, writing, flushing and closing
 * never overlap. get looks in memory, then on disk, and puts a disk hit back in memory;
 * addDrawable writes to both levels. When the memory LRU drops a plain drawable with a mutable
 * bitmap, that bitmap joins reusableBitmaps, from which getBitmapFromReusableSet hands one out to
 * a decode it fits.
 */
package com.jalralin.baseutils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jalralin.baseutils.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A two level bitmap cache: a memory LRU of drawables and a folder on disk (DiskCache). Which
 * levels are used, and their sizes, come from ImageCacheParams. Bitmaps that drop out of the
 * memory level are kept softly so a decode can reuse their memory (ImageResizer.applyConfig).
 */
public class CacheConfig {
    private static final String TAG = "ImageCache";

    public static class ImageCacheParams {
        /** The folder of the disk cache. */
        public File file;
        /**
         * Counted in bytes, as sizeOf measures entries; 5 MiB is 5,242,880.
         */
        public int memCacheSize = 5 * 1024 * 1024;
        public long diskCacheSize = 10 * 1024 * 1024;
        /**
         * Format and quality passed to DiskCache.putBitmap on each write.
         */
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 100;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        /**
         * uniqueName is a folder in the app's cache folder.
         */
        public ImageCacheParams(Context context, String uniqueName) {
            file = getDiskCacheDir(context, uniqueName);
        }

        public ImageCacheParams(String diskCacheDir) {
            file = new File(diskCacheDir);
        }

        /**
         * The memory level gets this share (0.01 to 0.8) of the largest heap the VM allows.
         */
        public void setMemCacheSizePercent(float percent) {
            // Example: 0.25 with a 256 MiB heap gives a 64 MiB memory level; 0.9 throws.
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Null when shared storage is unavailable, in which case the app's internal cache folder
        // is used.
        File external = context.getExternalCacheDir();
        File base = external != null ? external : context.getCacheDir();
        return new File(base, uniqueName);
    }

    private final ImageCacheParams params;
    private final Resources resources;
    private LruCache<String, BitmapDrawable> memoryCache;
    /**
     * Soft references let the VM free these bitmaps under memory pressure; the set is synchronized
     * so additions from eviction and sweeps in getBitmapFromReusableSet don't clash.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    private DiskCache diskCache;
    /**
     * True until the disk level has been tried once; clearCache and close set it back so the next
     * disk access tries again.
     */
    private boolean diskStarting = true;
    private final Object diskLock = new Object();

    private CacheConfig(Context context, ImageCacheParams params) {
        this.params = params;
        this.resources = context.getResources();
        // With the memory level off, memoryCache stays null and every memory lookup returns null.
        if (params.memoryCacheEnabled) {
            memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
                // Called on eviction and also when put replaces an entry or a clear removes one.
                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                    // A ref-counted drawable is told it left the cache; only plain drawables with
                    // a mutable bitmap are offered for reuse, since a decode can only draw into a
                    // mutable bitmap.
                    if (oldValue instanceof RefCountedBitmapDrawable) {
                        ((RefCountedBitmapDrawable) oldValue).changeCacheCount(false);
                    } else if (oldValue.getBitmap() != null && oldValue.getBitmap().isMutable()) {
                        reusableBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                    }
                }

                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    Bitmap bitmap = value.getBitmap();
                    // At least 1 so a drawable without a bitmap still takes a share of the budget;
                    // a 100 by 100 ARGB_8888 bitmap counts 40,000.
                    return bitmap == null ? 1 : Math.max(1, bitmap.getAllocationByteCount());
                }
            };
        }
    }

    public static CacheConfig create(Context context, ImageCacheParams params) {
        return new CacheConfig(context, params);
    }

    /**
     * Opens the disk level; reads of the disk level wait until this has run.
     */
    public void initCache() {
        synchronized (diskLock) {
            // Opens only when nothing is open yet, the disk level is enabled and a folder is set;
            // the flag is cleared below in every case.
            if ((diskCache == null || diskCache.isClosed()) && params.diskCacheEnabled && params.file != null) {
                File dir = params.file;
                if (dir.isDirectory() || dir.mkdirs()) {
                    // Needs free space above the cache's size; with less, diskCache stays null and
                    // the disk level is skipped until clearCache or close resets the flag.
                    if (dir.getUsableSpace() > params.diskCacheSize) {
                        try {
                            diskCache = DiskCache.open(dir, 1, 1, params.diskCacheSize);
                        } catch (IOException e) {
                            diskCache = null;
                            Logger.e(TAG, "initDiskCache failed", e);
                        }
                    }
                }
            }
            // Cleared whether or not opening worked, so a failed open is not retried on every
            // access.
            diskStarting = false;
            diskLock.notifyAll();
        }
    }

    /**
     * Callers hold diskLock; Java locks are reentrant, so the nested initCache can take it again.
     */
    private DiskCache openedDiskCache() {
        if (!params.diskCacheEnabled) {
            return null;
        }
        if (diskStarting) {
            initCache();
        }
        return diskCache;
    }

    public void addDrawable(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        if (memoryCache != null) {
            // Counted before the put, so when put replaces an entry under the same key the old
            // drawable is released afterwards through entryRemoved; re-adding the same drawable
            // under its key nets to no change.
            if (drawable instanceof RefCountedBitmapDrawable) {
                ((RefCountedBitmapDrawable) drawable).changeCacheCount(true);
            }
            memoryCache.put(key, drawable);
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        // The disk write happens even when the key was already in memory; a failure is logged and
        // the memory entry stays.
        synchronized (diskLock) {
            DiskCache disk = openedDiskCache();
            if (disk != null) {
                try {
                    disk.putBitmap(key, bitmap, params.compressFormat, params.compressQuality);
                } catch (IOException e) {
                    Logger.e(TAG, "addBitmapToCache failed", e);
                }
            }
        }
    }

    public void put(String key, BitmapDrawable drawable) {
        addDrawable(key, drawable);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache == null || key == null ? null : memoryCache.get(key);
    }

    public BitmapDrawable getDrawable(String key) {
        return getBitmapFromMemCache(key);
    }

    /**
     * The bitmap stored on disk under key, or null.
     */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        synchronized (diskLock) {
            DiskCache disk = openedDiskCache();
            if (disk == null) {
                return null;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                ImageResizer.applyConfig(options, this);
                return disk.getBitmap(key, options);
            } catch (IOException e) {
                Logger.e(TAG, "getBitmapFromDiskCache failed", e);
                return null;
            }
        }
    }

    /**
     * The memory level first, then the disk level; a disk hit is put in memory.
     */
    public BitmapDrawable get(String key) {
        BitmapDrawable drawable = getBitmapFromMemCache(key);
        if (drawable == null) {
            Bitmap bitmap = getBitmap(key);
            if (bitmap != null) {
                // A disk hit is wrapped in a plain BitmapDrawable, so once evicted its bitmap, if
                // mutable, goes to the reusable set.
                drawable = new BitmapDrawable(resources, bitmap);
                if (memoryCache != null) {
                    memoryCache.put(key, drawable);
                }
            }
        }
        return drawable;
    }

    /**
     * A bitmap dropped from the memory level that a decode with these options may draw into.
     */
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        // Iterating a synchronized set needs its lock held by hand; the same pass drops references
        // the VM has cleared and bitmaps that are no longer mutable.
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = iterator.next().get();
                if (item == null || !item.isMutable()) {
                    iterator.remove();
                } else if (canUseForInBitmap(item, options)) {
                    // Removed before it is returned, so one bitmap is never handed to two decodes.
                    iterator.remove();
                    return item;
                }
            }
        }
        return null;
    }

    static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        // inSampleSize 0 counts as 1. Example: 1000 by 800 at sample 2 is 500 by 400, times 4
        // bytes for ARGB_8888, 800,000 bytes, which the candidate's allocation must reach.
        int sample = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sample;
        int height = options.outHeight / sample;
        Bitmap.Config config = options.inPreferredConfig != null ? options.inPreferredConfig : Bitmap.Config.ARGB_8888;
        // RGB_565 and ARGB_4444 are counted at 2 bytes a pixel, every other config at 4.
        int bytes = width * height * (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 ? 2 : 4);
        // Zero sizes, as when the bounds were not decoded first, never match.
        return width > 0 && height > 0 && bytes <= candidate.getAllocationByteCount();
    }

    public void clearMemory() {
        if (memoryCache != null) {
            // evictAll runs entryRemoved for each entry, so cleared drawables are released or
            // offered for reuse just as on eviction.
            memoryCache.evictAll();
        }
    }

    /**
     * Empties both levels; the disk level is opened again empty.
     */
    public void clearCache() {
        clearMemory();
        synchronized (diskLock) {
            // Set even when no disk cache is open, so the next disk access opens the folder again.
            diskStarting = true;
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.delete();
                } catch (IOException e) {
                    Logger.e(TAG, "clearCache failed", e);
                }
                diskCache = null;
            }
        }
    }

    public void clear() {
        clearCache();
    }

    public void flush() {
        synchronized (diskLock) {
            // Only an open disk level is flushed; nothing opens it here.
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    Logger.e(TAG, "flush failed", e);
                }
            }
        }
    }

    public void close() {
        synchronized (diskLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.close();
                } catch (IOException e) {
                    Logger.e(TAG, "close failed", e);
                }
                diskCache = null;
            }
            // Reset so a later disk access reopens the folder instead of finding a closed cache.
            diskStarting = true;
        }
    }
}
