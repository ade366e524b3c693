package com.jalralin.baseutils.cache;

import android.content.Context;

/**
 * Builds the cache settings the app's thumbnail caches share: a quarter of the heap for
 * memory, and a folder named uniqueName in the cache folder when diskCacheEnabled.
 */
public class CacheManager {

    /**
     * The memory cache gets a quarter of the heap; the caller alone decides whether a disk cache
     * is used.
     */
    public static CacheConfig.ImageCacheParams getCacheParams(Context context, String uniqueName, boolean diskCacheEnabled) {
        CacheConfig.ImageCacheParams params = new CacheConfig.ImageCacheParams(context, uniqueName);
        // Set after the constructor, so the caller's flag wins over any default the constructor
        // sets.
        params.diskCacheEnabled = diskCacheEnabled;
        params.setMemCacheSizePercent(0.25f);
        return params;
    }
}
