/*
 * Lazily created singleton loader that decodes images from paths into a memory-only cache and
 * serves them by key as a ResourceProvider. getBitmap tries the memory cache first and, when the
 * entry is missing or invalid, loads the image at 500×500 through the base loader. getSize asks
 * ImageUtils for the key's size without touching the cache.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.ImageCacheLoader;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.PathUtils;

import unnamed.ImageSize;
import unnamed.BorderItemUtils.ResourceProvider;

public class StickerImageCache extends ImageCacheLoader implements ResourceProvider {
    private static StickerImageCache instance;

    public static StickerImageCache getInstance(Context context) {
        // Only the first call's context builds the instance; later calls ignore their argument.
        if (instance == null) {
            instance = new StickerImageCache(context);
        }
        return instance;
    }

    private StickerImageCache(Context context) {
        super(context);
        CacheConfig.ImageCacheParams params;
        // When isVersionCodeSafe is false, the cache is built on MediaUtils' default disk cache
        // folder; otherwise on a folder named "aniStickerCacge". In both cases disk caching is
        // then switched off.
        if (!MediaUtils.isVersionCodeSafe(context)) {
            String cacheFolder = MediaUtils.getDefaultDiskCacheDir(context);
            params = new CacheConfig.ImageCacheParams(cacheFolder);
        } else {
            params = new CacheConfig.ImageCacheParams(context, "aniStickerCacge");
        }
        params.diskCacheEnabled = false;
        params.setMemCacheSizePercent(0.25f);
        init(context, params);
    }

    @Override
    protected Bitmap decodeBitmap(Object data, int reqWidth, int reqHeight) {
        // data is converted to a string by concatenation, so null becomes "null", and then to a
        // Uri.
        return ImageUtils.decodeSampledUri(context, reqWidth, reqHeight,
                PathUtils.pathToUri("" + data));
    }

    @Override
    public ImageSize getSize(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return ImageUtils.getImageSize(key);
    }

    @Override
    public Bitmap getBitmap(String key) {
        // Without a base cache there is nothing to look up or load into, so null is returned.
        if (cache == null) {
            return null;
        }
        // get from memory cache first
        BitmapDrawable drawable = cache.getBitmapFromMemCache(key);

        if (!ImageUtils.isBitmapDrawableValid(drawable)) {
            // otherwise load it again at 500x500
            drawable = loadDrawable(key, 500, 500);
        }
        // loadDrawable may also give null, and then null is returned.
        if (drawable != null) {
            return drawable.getBitmap();
        }
        return null;
    }
}
