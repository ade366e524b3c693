/*
 * Connects the path-based image decoder to the resizer's worker. processBitmap sends every request
 * to ThumbnailLoader.loadThumbnailByPath with the inherited context and cache config. getCacheKey
 * keys MediaItem data by its own fields and leaves other data to the superclass.
 */
package com.jalralin.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.instashot.data.MediaItem;

public class ImageThumbnailFetcher extends ImageResizer {

	public ImageThumbnailFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight,
	                               ImageCache.ImageWorkerParams imageCacheParams) {
		return ThumbnailLoader.loadThumbnailByPath(mContext, mCacheConfig, data, reqWidth, reqHeight);
	}

	@Override
	protected String getCacheKey(Object data) {
		if (data != null && data instanceof MediaItem) {
			MediaItem item = (MediaItem) data;
			// Appending the key suffix to the path gives two items with the same path separate
			// cache entries whenever their suffixes differ.
			return item.getPath() + item.getKeySuffix();
		}
		return super.getCacheKey(data);
	}
}
