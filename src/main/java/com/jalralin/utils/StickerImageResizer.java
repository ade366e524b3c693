/*
 * Decodes sticker images from URIs at the requested size for the ImageResizer framework and caches
 * them in memory only. One instance is created on the first getInstance call and is reused with
 * whatever context was passed at that time. Decoding runs on the shared ThreadPools task executor.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.baseutils.cache.ThreadPools;
import com.jalralin.baseutils.utils.ImageUtils;

import java.util.concurrent.Executor;

public class StickerImageResizer extends ImageResizer {
    private static StickerImageResizer instance;

    public static StickerImageResizer getInstance(final Context context) {
        if (instance == null)
            instance = new StickerImageResizer(context);
        return instance;
    }

    private StickerImageResizer(Context context) {
        super(context);
        CacheConfig.ImageCacheParams cacheParams;
        // The cache location depends on MediaUtils.isVersionCodeSafe, but because the disk layer
        // is switched off below, only the memory cache with a quarter fraction is used.
        if (!MediaUtils.isVersionCodeSafe(context)) {
            String diskCachePath = MediaUtils.getDefaultDiskCacheDir(context);
             cacheParams = new CacheConfig.ImageCacheParams(diskCachePath);
        }else{
            cacheParams = new CacheConfig.ImageCacheParams(context, "aniStickerCacge");
        }

        setImageFadeIn(false);
        cacheParams.diskCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.25f);
        addImageCache(context, cacheParams);
    }

    @Override
    protected Bitmap processBitmap(Object data, int maxWidth, int maxHeight, ImageCache.ImageWorkerParams params) {
        // The request's data is read as a URI string and decoded with sampling to fit maxWidth x
        // maxHeight.
        String str= String.valueOf(data);
        Uri uri = Uri.parse(str);
        return ImageUtils.decodeSampledUri(mContext, maxWidth, maxHeight, uri);
    }

    @Override
    protected Executor getTaskExecutor() {
        return ThreadPools.taskExecutor;
    }
}
