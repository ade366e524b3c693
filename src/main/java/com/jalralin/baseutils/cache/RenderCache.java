/*
 * Keeps one process-wide map from file path to DiskCache, so callers that use the same path share
 * a single open cache.
 */
package com.jalralin.baseutils.cache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class RenderCache {
    private static final RenderCache instance = new RenderCache();
    private HashMap<String, DiskCache> caches = new HashMap();

    public static RenderCache getInstance() {
        return instance;
    }

    private RenderCache() {
    }

    /**
     * Reuses a stored entry only while it is still open; otherwise it opens a new cache and
     * replaces the entry. The other arguments matter only when opening. On IOException it returns
     * null and leaves any old entry in place.
     */
    public DiskCache openCache(String filePath, int valueCount, int versionCode, long maxSize) {
        DiskCache diskCache;
        if (this.caches.containsKey(filePath)) {
            diskCache = this.caches.get(filePath);
            if (diskCache != null && !diskCache.isClosed()) {
                return diskCache;
            }
        }
        try {
            diskCache = DiskCache.open(new File(filePath), valueCount, versionCode, maxSize);
            this.caches.put(filePath, diskCache);
            return diskCache;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
