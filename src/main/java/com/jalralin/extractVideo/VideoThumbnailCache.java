/*
 * Caches video frame thumbnails in two in-memory LRU tiers, a main one and a small one. Both are
 * backed by one shared Glide disk cache, which receives bitmaps removed from either tier as JPEG
 * files. Each tier has an index mapping a file path to its frame times and their keys. Put methods
 * add to both the index and the tier. Get methods ask findNearestKey for a stored frame near the
 * requested time, read memory and, in the loadBitmap variants, fall back to disk. The caches and
 * indexes are static and shared through the getInstance singleton, and init must run before puts
 * store anything or gets return bitmaps.
 */
package com.jalralin.extractVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.PathProvider;
import com.jalralin.baseutils.utils.CacheSizeUtils;
import com.jalralin.exception.ExtractVideoException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import welrolin.photoeditor.turbojpeg.TurboJpegEngine;

import unnamed.BaseLruCache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

public class VideoThumbnailCache {
    private Context appContext;

    /**
     * These are static, so every caller shares them, and they stay null until init runs.
     */
    private static ThumbnailMemoryCache memoryCache;
    private static ThumbnailMemoryCache smallCache;
    private static DiskCache diskCache;

    /**
     * Each tier's index maps path to frame time in microseconds to key. Entries are removed only
     * by clearAll, so they outlive removal from the LRU tier, after which the bitmap lives on only
     * on disk.
     */
    private static Map<String, Map<Long, CacheKey>> memoryIndex = new ConcurrentHashMap<>();
    private static Map<String, Map<Long, CacheKey>> smallIndex = new ConcurrentHashMap<>();
    private static VideoThumbnailCache instance;

    /**
     * Every key built in this file stores the makeHash value of path and time in timeUs (plus 1L
     * << 32 for small-tier disk keys). Equality, hashing and the disk key depend on that number
     * alone, never on flags.
     */
    public static class CacheKey implements Key, Comparable {
        private long timeUs;
        private long flags;

        public CacheKey(long timeUs, int flags) {
            this.timeUs = timeUs;
            this.flags = flags;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
            // The disk entry name comes from "_" plus that number, so the two tiers' disk entries
            // differ only because diskKey shifts small-tier values.
            digest.update(("_" + this.timeUs).getBytes("UTF-8"));
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof CacheKey)) {
                return false;
            } else {
                return ((CacheKey) obj).timeUs == this.timeUs;
            }
        }

        @Override
        public int hashCode() {
            return ("_" + this.timeUs).hashCode();
        }

        @Override
        public int compareTo(@NonNull Object obj) {
            if (obj == this) {
                return 0;
            } else {
                if (!(obj instanceof CacheKey)) {
                    return -1;
                }
                CacheKey timeKey = (CacheKey) obj;
                return (int) (this.timeUs - timeKey.timeUs);
            }
        }
    }

    /**
     * Disk cache writer: writes raw bytes when they are set, otherwise encodes the bitmap as JPEG
     * at the stored quality.
     */
    public static class BitmapWriter implements DiskCache.Writer {
        private byte[] bytes;
        private Bitmap bitmap;
        private int quality;

        BitmapWriter(Bitmap bitmap, int quality) {
            this.bitmap = bitmap;
            this.quality = quality;
        }

        @Override
        public boolean write(File file) {
            if (this.bytes != null) {
                VideoThumbnailCache.writeBytes(file, this.bytes);
            } else if (this.bitmap != null) {
                VideoThumbnailCache.writeJpeg(file, this.bitmap, this.quality);
            }
            return true;
        }
    }

    /**
     * quality sets the JPEG quality used when the entry is written to disk, and rotation becomes
     * the key's flags in storeBitmap.
     */
    public static class ThumbnailData {
        public Bitmap bitmap;
        public String filePath;
        public int format;
        public int rotation;
        public int quality;
        public int byteSize;
    }

    /**
     * The LRU is sized in bytes: sizeOf charges a thumbnail its bitmap's byte count, or 1 when
     * there is no bitmap.
     */
    public static class ThumbnailMemoryCache extends BaseLruCache<CacheKey, ThumbnailData> {
        public ThumbnailMemoryCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(ThumbnailData thumbnailData) {
            return thumbnailData != null && thumbnailData.bitmap != null ? thumbnailData.bitmap.getByteCount() : 1;
        }

        public void clear() {
            // Resets the size counter and the backing map directly instead of evicting entries one
            // by one.
            this.size.set(0);
            if (this.map != null) {
                this.map.clear();
            }

        }

        // Writes the removed bitmap to the disk cache.
        @Override
        protected void entryRemoved(CacheKey cacheKey, ThumbnailData thumbnailData) {
            // Entries without a bitmap, or removed before init created the disk cache, are not
            // written. Write failures are printed and swallowed, so removal still completes.
            if (VideoThumbnailCache.diskCache != null && thumbnailData.bitmap != null) {
                BitmapWriter writer = new BitmapWriter(thumbnailData.bitmap, thumbnailData.quality);

                try {
                    // diskKey picks the shifted key when this instance is the small tier, which
                    // matches the key loadBitmap uses to read it back.
                    VideoThumbnailCache.diskCache.put(VideoThumbnailCache.diskKey(this, cacheKey), writer);
                } catch (Throwable e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }
            }
        }
    }

    private VideoThumbnailCache() {
    }

    // The small tier uses keys shifted outside the int range of makeHash, so its disk entries stay apart.
    private static CacheKey diskKey(ThumbnailMemoryCache cache, CacheKey key) {
        return cache == smallCache ? new CacheKey(key.timeUs + (1L << 32), (int) key.flags) : key;
    }

    public static VideoThumbnailCache getInstance() {
        // Uses double-checked creation; the instance holds only appContext, because the caches and
        // indexes are static.
        if (instance == null) {
            synchronized (VideoThumbnailCache.class) {
                if (instance == null) {
                    instance = new VideoThumbnailCache();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call builds the caches; later calls, even with another context, change
        // nothing.
        if (memoryCache == null) {
            long memoryMax = CacheSizeUtils.getMemoryCacheSize(context);
            // Each memory tier gets this same budget, capped at 10 MiB (10485760 bytes), so the
            // two tiers together can hold up to twice that.
            if (memoryMax > 10485760L) {
                memoryMax = 10485760L;
            }

            this.appContext = context;
            memoryCache = new ThumbnailMemoryCache((int) memoryMax);
            smallCache = new ThumbnailMemoryCache((int) memoryMax);
            // Takes half of the free space counted in 4096-byte blocks, so 1000000 blocks give
            // 2048000000 bytes. The cap at Integer.MAX_VALUE keeps the int cast below from
            // wrapping.
            long diskMax = CacheSizeUtils.getAvailableBlocks() * 4096L / 2L;
            if (diskMax > 2147483647L) {
                diskMax = 2147483647L;
            }

            String localPath = PathProvider.getInstance().getCachePath(context) + File.separator + ".disk_cache";
            diskCache = new DiskLruCacheFactory(localPath, (int) diskMax).build();
        }
    }

    private long makeHash(String path, long timeUs) {
        // Uses String.hashCode of path, separator and time, widened to long, so the result always
        // lies in the int range. For example, "/v.mp4" at 1000 hashes "/v.mp4/1000" when the
        // separator is "/".
        return (path + File.separator + "" + timeUs).hashCode(); }

    private boolean containsEntry(Map<String, Map<Long, CacheKey>> index, String path, long timeUs) {
        if (index == null) {
            return false;
        } else {
            long hash = this.makeHash(path, timeUs);
            Map<Long, CacheKey> map = index.get(path);
            if (map == null) {
                return false;
            } else {
                CacheKey key = map.get(timeUs);
                if (key == null) {
                    return false;
                } else {
                    // The stored key was built from this same path and time, so this holds
                    // whenever the index has the entry, even after the bitmap has left memory.
                    return hash == key.timeUs;
                }
            }
        }
    }

    public boolean isCached(String path, long timeUs) {
        // Checks only the main index, so true means a frame was stored at exactly timeUs, not that
        // it is still in memory.
        return this.containsEntry(memoryIndex, path, timeUs);
    }

    private void storeBitmap(Map<String, Map<Long, CacheKey>> index, ThumbnailMemoryCache cache, String path, long timeUs, ThumbnailData thumbnailData) {
        if (!TextUtils.isEmpty(path) && index != null && cache != null && cache.map != null && thumbnailData != null) {
            // Bitmaps with no bytes or already recycled are logged and skipped, but a null bitmap
            // is still indexed and cached.
            if (thumbnailData.bitmap != null && thumbnailData.bitmap.getByteCount() <= 0) {
                Log.e("VideoThumbnailCache", "the bitmap too small, filePath = " + path + ", frameTimeUs = " + timeUs);
            } else if (thumbnailData.bitmap != null && thumbnailData.bitmap.isRecycled()) {
                Log.e("VideoThumbnailCache", "the bitmap recycled filePath = " + path + ", frameTimeUs = " + timeUs);
            } else {
                long hash = this.makeHash(path, timeUs);
                Map<Long, CacheKey> map = (Map)index.get(path);
                if (map == null) {
                    // A TreeMap keeps frame times ascending, which findNearestKey relies on when
                    // it copies the key set into a list.
                    map = Collections.synchronizedMap(new TreeMap());
                    index.put(path, map);
                }

                // The key carries the hash plus the thumbnail's rotation as its flags. Storing the
                // same time again replaces both the index entry and the equal LRU key.
                CacheKey cacheKey = new CacheKey(hash, thumbnailData.rotation);
                map.put(timeUs, cacheKey);
                cache.put(cacheKey, thumbnailData);
            }
        }
    }

    // Finds the cached key next to timeUs within [minTime, maxTime] whose flags fit the requested ones.
    private CacheKey findNearestKey(Map<String, Map<Long, CacheKey>> index, String path, long timeUs, long minTime, long maxTime, int flags) {
        if (index != null && !TextUtils.isEmpty(path)) {
            Map<Long, CacheKey> map = (Map)index.get(path);
            if (map != null && map.size() != 0) {
                Set set = map.keySet();
                List<Long> list = new ArrayList(set);
                CacheKey targetKey = null;
                // Requested bits 2 and 1 each need that same bit in the stored flags, while bit 4
                // accepts a stored 4 or 2.
                boolean onlyKeySync = (flags & 2) != 0;
                boolean onlyKeyAsync = (flags & 1) != 0;
                boolean closest = (flags & 4) != 0;

                int i;
                // Walks adjacent pairs of ascending times from the end, and a pair counts only if
                // it encloses timeUs (both spans non-negative). Its nearer member is taken if it
                // is less than 1000000 µs away, and a tie takes neither. The pair also needs its
                // later time >= minTime and its earlier time <= maxTime. Example: times 0, 400000,
                // 1000000 with timeUs 300000. The pair (400000, 1000000) gives spans 700000 and
                // -100000 and is skipped, while the pair (0, 400000) gives 100000 and 300000, so
                // 400000 is chosen.
                for(i = list.size() - 1; i > 0; --i) {
                    if (list.get(i) >= minTime && list.get(i - 1) <= maxTime) {
                        long earlyerSpan = list.get(i) - timeUs;
                        long laterEarlyerSpan = timeUs - list.get(i - 1);
                        if (earlyerSpan >= 0L && laterEarlyerSpan >= 0L) {
                            if (earlyerSpan < laterEarlyerSpan && earlyerSpan < 1000000L) {
                                targetKey = map.get(list.get(i));
                            } else if (laterEarlyerSpan < earlyerSpan && laterEarlyerSpan < 1000000L) {
                                targetKey = map.get(list.get(i - 1));
                            } else {
                                targetKey = null;
                            }

                            if (targetKey != null) {
                                boolean isKeySyncStores = (targetKey.flags & 2L) != 0L;
                                boolean isKeyAsyncStores = (targetKey.flags & 1L) != 0L;
                                boolean isClosestStores = (targetKey.flags & 4L) != 0L;
                                if (closest && (isClosestStores || isKeySyncStores)
                                        || onlyKeySync && isKeySyncStores
                                        || onlyKeyAsync && isKeyAsyncStores) {
                                    break;
                                }
                                // A flag mismatch discards the candidate, and scanning continues
                                // with earlier pairs.
                                targetKey = null;
                            }
                        }
                    }
                }

                // Fallback for bit 2, and the only way to get a result when the list holds a
                // single time: the earliest stored time is used if it lies within [minTime,
                // maxTime] and timeUs is not after it.
                if (targetKey == null && onlyKeySync) {
                    Long key = list.get(0);
                    if (key >= minTime && key <= maxTime && timeUs <= key) {
                        targetKey = map.get(key);
                    }
                }

                return targetKey;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    private Bitmap getMemoryBitmap(Map<String, Map<Long, CacheKey>> index, ThumbnailMemoryCache cache, DiskCache diskCache, String path, long timeUs, long minTime, long maxTime, int flags) {
        if (index != null && !TextUtils.isEmpty(path) && cache != null && cache.map != null) {
            CacheKey targetKey = this.findNearestKey(index, path, timeUs, minTime, maxTime, flags);
            // Reads only the memory tier, so an entry already evicted from it gives no bitmap
            // here.
            ThumbnailData thumbnailData = cache.get(targetKey);
            return thumbnailData != null && thumbnailData.bitmap != null ? thumbnailData.bitmap : null;
        } else {
            return null;
        }
    }

    private Bitmap loadBitmap(Map<String, Map<Long, CacheKey>> index, ThumbnailMemoryCache cache, DiskCache diskCache, String path, long timeUs, long minTime, long maxTime, int flags) {
        if (index != null && !TextUtils.isEmpty(path) && cache != null && cache.map != null) {
            CacheKey targetKey = this.findNearestKey(index, path, timeUs, minTime, maxTime, flags);
            ThumbnailData thumbnailData = cache.get(targetKey);
            if (diskCache != null && thumbnailData == null) {
                // With no indexed neighbour, the exact-time key is tried, so a frame written to
                // disk at exactly timeUs can still be found.
                if (targetKey == null) {
                    targetKey = new CacheKey(this.makeHash(path, timeUs), flags);
                }

                File result = null;

                try {
                    // Reads through diskKey with the same tier used for the write on removal, so
                    // main and small tier files never mix. Lookup errors are printed and leave
                    // result null.
                    result = diskCache.get(diskKey(cache, targetKey));
                } catch (Throwable e) {
                    e.printStackTrace();
                    new ExtractVideoException(e);
                }

                // A disk hit is decoded but not put back into the memory tier, so a later call for
                // it reads the disk again.
                Bitmap bitmap = this.decodeBitmap(result);
                thumbnailData = new ThumbnailData();
                thumbnailData.bitmap = bitmap;
            }

            return thumbnailData != null && thumbnailData.bitmap != null ? thumbnailData.bitmap : null;
        } else {
            return null;
        }
    }

    public void putBitmap(String path, long timeUs, ThumbnailData thumbnailData) {
        if (!TextUtils.isEmpty(path)) {
            this.storeBitmap(memoryIndex, memoryCache, path, timeUs, thumbnailData);
        }
    }

    public Bitmap getBitmap(String path, long timeUs, long maxTimeSpan, long minTimeSpan) {
        if (!TextUtils.isEmpty(path) && diskCache != null && memoryCache != null && memoryCache.map != null) {
            // The third argument becomes minTime and the fourth maxTime. Flag 2 selects keys
            // stored with bit 2 and allows the earliest-frame fallback.
            return this.loadBitmap(memoryIndex, memoryCache, diskCache, path, timeUs, maxTimeSpan, minTimeSpan, 2);
        } else {
            return null;
        }
    }


    public Bitmap getMemoryOnlyBitmap(String path, long timeUs, long maxTimeSpan, long minTimeSpan) {
        if (!TextUtils.isEmpty(path) && diskCache != null && memoryCache != null && memoryCache.map != null) {
            // Performs the same lookup as getBitmap but never touches disk.
            return this.getMemoryBitmap(memoryIndex, memoryCache, diskCache, path, timeUs, maxTimeSpan, minTimeSpan, 2);
        } else {
            return null;
        }
    }


    public boolean isSmallCached(String path, long timeUs) {
        if (!TextUtils.isEmpty(path) && smallCache != null && smallCache.map != null) {
            return this.containsEntry(smallIndex, path, timeUs);
        } else {
            // Reports true when the path is empty or the small tier is not initialised.
            return true;
        }
    }

    public void putSmallBitmap(String path, long timeUs, ThumbnailData thumbnailData) {
        if (!TextUtils.isEmpty(path)) {
            this.storeBitmap(smallIndex, smallCache, path, timeUs, thumbnailData);
        }
    }

    public Bitmap getSmallBitmap(String path, long timeUs, long span, long minTimeSpan) {
        if (!TextUtils.isEmpty(path) && smallCache != null && smallCache.map != null) {
            // Only the small tier must be initialised; with no disk cache, loadBitmap just skips
            // the disk read. Flag 1 gets no earliest-frame fallback.
            return this.loadBitmap(smallIndex, smallCache, diskCache, path, timeUs, span, minTimeSpan, 1);
        } else {
            return null;
        }
    }


    public Bitmap getBitmapWithDisk(String path, long timeUs, long span, long minTimeSpan) {
        if (!TextUtils.isEmpty(path) && diskCache != null && memoryCache != null && memoryCache.map != null) {
            // Flag 4 also accepts keys stored with bit 2.
            return this.loadBitmap(memoryIndex, memoryCache, diskCache, path, timeUs, span, minTimeSpan, 4);
        } else {
            return null;
        }
    }

    public Bitmap getStoredBitmap(String path, long timeUs, long maxTimeSpan, long minTimeSpan) {
        if (!TextUtils.isEmpty(path) && diskCache != null && memoryCache != null && memoryCache.map != null) {
            // Works as the memory-only counterpart of getBitmapWithDisk.
            return this.getMemoryBitmap(memoryIndex, memoryCache, diskCache, path, timeUs, maxTimeSpan, minTimeSpan, 4);
        } else {
            return null;
        }
    }

    /**
     * A missing file, a decode failure or an OutOfMemoryError each give null.
     */
    private Bitmap decodeBitmap(File file) {
        if (file != null && file.exists()) {
            Bitmap bmp = null;

            try {
                bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return bmp;
        } else {
            return null;
        }
    }

    private static void writeBytes(File file, byte[] data) {
        if (file != null && data != null) {
            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(data);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                // Closing in finally releases the file even when write throws, and closeQuietly
                // accepts the null left by a failed open.
                closeQuietly(outputStream);
            }
        }
    }

    private static void writeJpeg(File file, Bitmap bitmap, int quality) {
        if (file != null && bitmap != null) {
            // Qualities outside 1 to 100 are replaced by ExtractSettings constants before
            // encoding, and encoder IOExceptions are printed and swallowed.
            if (quality <= 0) {
                quality = ExtractSettings.THREAD_MID;
            }

            if (quality > 100) {
                quality = ExtractSettings.THREAD_HIGH;
            }

            try {
                TurboJpegEngine.saveBitmap(bitmap, file.getAbsolutePath(), quality, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        }
    }

    private void clearCache(Map<String, Map<Long, CacheKey>> index, ThumbnailMemoryCache cache, DiskCache diskCache) {
        // Nothing is cleared, disk included, unless this tier's memory cache was initialised.
        if (index != null && cache != null && cache.map != null) {
            index.clear();
            cache.clear();
            if (diskCache != null) {
                try {
                    diskCache.clear();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public void clearAll() {
        // The disk cache is shared, so the second call clears it again.
        this.clearCache(memoryIndex, memoryCache, diskCache);
        this.clearCache(smallIndex, smallCache, diskCache);
    }
}
