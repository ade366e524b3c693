/*
 * Keeps decoded animated sticker images in one process-wide LRU cache keyed by the sticker's
 * directory path, so repeated requests for the same sticker reuse one AnimationImage.
 * getAnimationImage resolves the key and frame paths through AnimationStickerParser, returns a
 * cached entry when there is one, and otherwise creates, stores and returns a new image. The
 * budget is counted in kilobytes, and every entry that leaves the cache through eviction,
 * replacement or clearCache is released, so the cache owns the images it hands out.
 */
package com.jalralin.utils;

import android.content.Context;

import androidx.collection.LruCache;

import com.cameraideas.animation.AnimationImage;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.store.bean.AnimationStickerBean;

import java.util.List;

import unnamed.AnimationStickerParser;

/**
 * 动画图片缓存类
 *
 */
public class AnimationImageCache {

    private static AnimationImageCache sInstance;
    private LruCache<String, AnimationImage> cache;

    private AnimationImageCache() {
        // The budget is a quarter of the VM heap limit in KB. A 256 MB maxMemory gives 0.25 *
        // 268435456 / 1024 = 65536 KB, which matches the KB units returned by sizeOf.
        cache = new LruCache<String, AnimationImage>(calculateCacheSize(0.25f)) {
            @Override
            protected void entryRemoved(boolean evicted, String key, AnimationImage oldValue, AnimationImage newValue) {
                Logger.log("AnimationImageCache", "entryRemoved");
                if (oldValue != null) {
                    // LruCache calls this for eviction, explicit removal and replacement alike, so
                    // any image leaving the cache is released here.
                    oldValue.release();
                }
            }

            @Override
            protected int sizeOf(String key, AnimationImage value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static AnimationImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new AnimationImageCache();
        }
        return sInstance;
    }

    private int calculateCacheSize(float percent) {
        if (percent < 0.01f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.01 and 0.8 (inclusive)");
        }

        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }

    private AnimationImage getCachedImage(String cacheKey) {
        if (cache != null) {
            return cache.get(cacheKey);
        }
        return null;
    }

    public AnimationImage getAnimationImage(Context context,
                                            String parentPath,
                                            AnimationStickerBean.ItemsBean item) {
        if (context == null || item == null) {
            return null;
        }

        // The sticker directory is the cache key. The frame list only serves to reject items with
        // no frames before any decoding starts.
        String cacheKey = AnimationStickerParser.getStickerDirPath(parentPath, item);
        List<String> imagePaths = AnimationStickerParser.getItemPathList(parentPath, item);
        if (cacheKey == null || imagePaths == null || imagePaths.size() <= 0) {
            return null;
        }

        AnimationImage animationImage = getCachedImage(cacheKey);
        if (animationImage != null) {
            return animationImage;
        }

        animationImage = AnimationImage.create(AnimationStickerParser.getItemPaths(context, parentPath, item));
        if (animationImage == null) {
            Logger.log("AnimationImageCache", "getAnimationImage failed: create animationImage failed");
            return null;
        }

        cache.put(cacheKey, animationImage);

        return animationImage;
    }

    public void clearCache() {
        // Each entry passes through entryRemoved and is released.
        cache.evictAll();
    }
}
