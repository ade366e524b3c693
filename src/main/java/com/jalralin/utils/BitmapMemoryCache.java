/*
 * Two-level bitmap memory cache. A byte-sized LruCache holds strong references, and bitmaps it
 * evicts move into a small access-ordered map of soft references that the garbage collector may
 * clear. get looks in the LRU first, then promotes a live soft entry back into it. Any code
 * holding both locks takes lruCache before softCache, and that includes the eviction callback that
 * runs inside lruCache.put.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.jalralin.baseutils.utils.Logger;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
    private final LinkedHashMap<String, SoftReference<Bitmap>> softCache;
    private final LruCache<String, Bitmap> lruCache;
    private int maxSoftEntries = 8;

    public BitmapMemoryCache(int maxSize) {
        this(maxSize, 8);
    }

    /**
     * @param maxSize        单位:兆
     * @param maxSoftEntries 最大软引用缓存数
     */
    public BitmapMemoryCache(int maxSize, int maxSoftEntries) {
        this.maxSoftEntries = maxSoftEntries;
        // The budget is counted in bytes, so a maxSize of 4 gives 4 * 1024 * 1024 = 4194304.
        this.lruCache = new LruCache<String, Bitmap>(maxSize * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(String key, Bitmap value) {
                if (value != null) {
                    // Counts pixel memory: a 100 x 100 ARGB_8888 bitmap has 400 row bytes and
                    // counts as 40000.
                    return value.getRowBytes() * value.getHeight();
                }
                return 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryEvicted(evicted, key, oldValue, newValue);
            }

            protected void onEntryEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Only capacity evictions (evicted true) are moved or recycled; remove and a
                // replacing put leave the old bitmap alone.
                if (evicted && oldValue != null) {
                    // 如果设置了软引用最大大小，则添加到软引用，否则直接回收
                    if (BitmapMemoryCache.this.maxSoftEntries > 0) {
                        synchronized (BitmapMemoryCache.this.softCache) {
                            BitmapMemoryCache.this.softCache.put(key, new SoftReference<>(oldValue));
                        }
                    } else {
                        oldValue.recycle();
                        Logger.log("ImageMemoryCache", "Remove " + key + ", size=" + this.size());
                    }
                }
            }
        };

        // Access order combined with removeEldestEntry keeps at most maxSoftEntries references and
        // drops the least recently used one first.
        this.softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(maxSoftEntries, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > BitmapMemoryCache.this.maxSoftEntries;
            }
        };
    }

    public Bitmap get(String key) {
        synchronized (lruCache) {
            final Bitmap bitmap = lruCache.get(key);
            if (bitmap != null) {
                // remove reports evicted false, so this re-insert neither softens nor recycles the
                // bitmap.
                lruCache.remove(key);
                lruCache.put(key, bitmap);
                return bitmap;
            }
        }

        synchronized (lruCache) {
        synchronized (softCache) {
            final SoftReference<Bitmap> bitmapReference = softCache.get(key);
            if (bitmapReference != null) {
                final Bitmap bitmap = bitmapReference.get();
                if (bitmap != null) {
                    // Found in the soft cache. Move it back to the LRU cache.
                    lruCache.put(key, bitmap);
                    softCache.remove(key);
                    return bitmap;
                } else {
                    // The referent was collected, so the stale reference is dropped.
                    softCache.remove(key);
                }
            }
        }
        }

        return null;
    }

    public void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (lruCache) {
                lruCache.put(key, bitmap);
            }
        }
    }

    public void clear() {
        // evictAll reports every entry as evicted, so each one passes through the soft cache
        // before softCache is emptied. When maxSoftEntries is zero or less, the entries are
        // recycled instead.
        lruCache.evictAll();
        softCache.clear();
    }
}
