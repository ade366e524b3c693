/*
 * Puts a ThumbnailFetcher behind a disk cache so list cells get thumbnails of one fixed size, and
 * passes pause, early-exit and cache lifecycle calls through to it. clearThumbnails closes the
 * cache before clearing it.
 */
package com.jalralin.appwall;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.CacheManager;
import com.jalralin.baseutils.cache.CacheUtils;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.zenvafen.filepicker.entity.MediaItem;

public class FetcherWrapper {

    /**
     * Declared as the base resizer but built as a ThumbnailFetcher, so decoding and cache keys
     * follow that class's type checks.
     */
    private ImageResizer imageResizer;
    private int thumbnailSize;

    public FetcherWrapper(Context context) {
        thumbnailSize = CacheUtils.getThumbnailSize(context);
        CacheConfig.ImageCacheParams cacheParams = CacheManager.getCacheParams(context, "diskCache", true);
        imageResizer = new ThumbnailFetcher(context);
        imageResizer.setImageFadeIn(false);
        // While a thumbnail loads, the cell shows the default item colour; with fade-in off,
        // loaded thumbnails appear at once.
        imageResizer.setLoadingImage(R.color.app_wall_default_item_color);
        imageResizer.addImageCache(context, cacheParams);
    }

    // width and height are ignored; the fixed thumbnail size is always used
    public void loadThumbnail(MediaItem file, ImageView imageView,int width ,int height) {
        imageResizer.loadImage(file, imageView, thumbnailSize, thumbnailSize);
    }

    public void setPauseWork(boolean pauseWork) {
        imageResizer.setPauseWork(pauseWork);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        imageResizer.setExitTasksEarly(exitTasksEarly);
    }

    public void flushCache() {
        imageResizer.flushCache();
    }

    public void closeCache() {
        imageResizer.closeCache();
    }

    public void clearCache() {
        imageResizer.clearCache();
    }

    public void clearThumbnails() {
        Logger.log("FetcherWrapper", "clear media thumbnail");
        closeCache();
        clearCache();
    }


}
