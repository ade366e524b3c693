/*
 * Loads media thumbnails through an ImageThumbnailFetcher that is set up once with a disk cache,
 * no fade-in and a colour placeholder. Every load uses the size ThumbnailLoader gives for the
 * context.
 */
package com.jalralin.gallery.provider;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.CacheManager;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.gallery.util.ImageThumbnailFetcher;
import com.jalralin.gallery.util.ThumbnailLoader;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.MediaItem;

public class FetcherWrapper {
    private int thumbnailSize;
    private ImageResizer resizer;

    public FetcherWrapper(Context context) {
        // Read once here; every later load uses this size.
        thumbnailSize = ThumbnailLoader.getThumbnailSize(context);
        CacheConfig.ImageCacheParams cacheParams = CacheManager.getCacheParams(context, "diskCache", true);
        resizer = new ImageThumbnailFetcher(context);
        resizer.setImageFadeIn(false);
        resizer.setLoadingImage(R.color.media_browsed_default_color);
        resizer.addImageCache(context, cacheParams);
    }

    // The requested width and height are ignored; thumbnails always use the configured size.
    public void loadImage(MediaItem item, ImageView imageView, int width, int height) {
        resizer.loadImage(item, imageView, thumbnailSize, thumbnailSize);
    }
}
