/*
 * Answers the image loader's start, finish, memory-hit, disk-hit, decode-complete and event
 * callbacks with empty bodies, so it can be passed where an ImageCache.ImageWorkerParams is
 * required but no reaction to loading is wanted.
 */
package com.jalralin.track.utils;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.ImageCache;

public class NoOpImageListener implements ImageCache.ImageWorkerParams {

	@Override
	public void onLoadStart(Object data, ImageView imageView) {
	}

	@Override
	public void onLoadFinished(Object data, ImageView imageView, BitmapDrawable bd) {
	}

	@Override
	public void onMemoryHit(Object data, ImageView imageView, BitmapDrawable bd) {
	}

	@Override
	public void onDiskHit(Object data, ImageView imageView, BitmapDrawable bd) {
	}

	@Override
	public void onDecodeComplete(Object data, ImageView imageView, BitmapDrawable bd) {
	}

	@Override
	public void onEvent(Object data, int what, Object extra) {
	}
}
