/*
 * Produces sized thumbnail bitmaps from media objects or plain paths. loadThumbnail takes a
 * video-first route: it resolves a MediaStore id and a time offset, tries the MediaStore mini
 * thumbnail, falls back to an ffmpeg frame grab, then crops to the requested size.
 * loadThumbnailByPath reduces the data to a URI and hands it to decodeUriThumbnail, a two-pass
 * image decode with EXIF rotation. decodeSampledBitmap is a separate file decoder with its own
 * sample-size rule, and the rest are small helpers.
 */
package com.jalralin.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.instashot.data.MediaItem;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public class ThumbnailLoader {
	/**
	 * Returns null for a non-positive requested size or null data. id -1 skips MediaStore
	 * entirely, and extraParams is the frame time handed to ffmpeg; picker items and plain strings
	 * keep 0.
	 */
	public static Bitmap loadThumbnail(Context context, @Nullable CacheConfig cacheConfig, Object data, int reqWidth, int reqHeight) {
		if (reqWidth <= 0 || reqHeight <= 0) {
			return null;
		}
		if (data == null) {
			return null;
		}
		long id = 0;
		String path = null;
		long extraParams = 0;
		if (data instanceof com.zenvafen.filepicker.entity.MediaItem) {
			com.zenvafen.filepicker.entity.MediaItem pickerItem = (com.zenvafen.filepicker.entity.MediaItem) data;
			id = pickerItem.getMediaId();
			path = pickerItem.getPath();
		} else if (data instanceof MediaItem) {
			MediaItem item = (MediaItem) data;
			id = item.getMediaId();
			path = item.getPath();
			extraParams = item.getFrameTime();
		} else if (data instanceof MediaClipInfo) {
			MediaClipInfo clipInfo = (MediaClipInfo) data;
			path = clipInfo.getFileInfo().getPath();
			extraParams = clipInfo.getStartTime();
			// No media store id for clips, go straight to ffmpeg
			id = -1;
		} else {
			// Any other object is treated as a file path, and its id is looked up in MediaStore; a
			// failed lookup yields -1, which sends the request straight to ffmpeg.
			path = String.valueOf(data);
			id = getVideoIdFromPath(context, path);
		}
		Bitmap bitmap = null;
		if (id != -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4; a non-null cache config is applied on
			// top of these defaults.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 1;
			if (isHoneycombOrLater() && cacheConfig != null) {
				ImageResizer.applyConfig(options, cacheConfig);
			}
			bitmap = getVideoThumbnail(context, options, id, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		// Reached when the id was -1 or MediaStore returned nothing.
		if (bitmap == null) {
			bitmap = ffmpegExtractThumbnail(path, extraParams, reqWidth, reqHeight, true);
		}
		if (bitmap == null) {
			return null;
		}
		// Scales to cover and center-crops to exactly the requested size: a 320x240 frame asked
		// for 96x96 is scaled to 128x96, and its middle 96x96 is kept.
		return ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight);
	}

	/**
	 * Applies the same argument checks as loadThumbnail but never consults MediaStore or ffmpeg,
	 * and ignores frame or start times; whatever the data, only its path is decoded as an image.
	 */
	public static Bitmap loadThumbnailByPath(Context context, CacheConfig cacheConfig, Object data, int reqWidth, int reqHeight) {
		if (reqWidth <= 0 || reqHeight <= 0) {
			return null;
		}
		if (data == null) {
			return null;
		}

		String path = null;
		if (data instanceof MediaItem) {
			MediaItem item = (MediaItem) data;
			path = item.getPath();
		} else if (data instanceof MediaClipInfo) {
			MediaClipInfo clipInfo = (MediaClipInfo) data;
			path = clipInfo.getFileInfo().getPath();
		} else if (data instanceof com.zenvafen.filepicker.entity.MediaItem) {
			com.zenvafen.filepicker.entity.MediaItem pickerItem = (com.zenvafen.filepicker.entity.MediaItem) data;
			path = pickerItem.getPath();
		} else {
			path = String.valueOf(data);
		}
		return decodeUriThumbnail(context, cacheConfig, reqWidth, reqHeight, PathUtils.pathToUri(path), true);
	}

	/**
	 * In the first pass inJustDecodeBounds only fills outWidth and outHeight; negative bounds mean
	 * the source could not be read, so the method returns null. The second pass decodes with the
	 * computed sample size. A failed decode or an OutOfMemoryError also yields null.
	 */
	public static Bitmap decodeUriThumbnail(Context context, CacheConfig cacheConfig,
	                                        int reqWidth, int reqHeight,
	                                        Uri uri, boolean rotateByExif) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			ImageUtils.decodeUri(context, uri, options);
			if (options.outWidth < 0 || options.outHeight < 0) {
				return null;
			}
			// Both target sides become the larger requested side, so a 200x120 request is sized as
			// 200x200.
			final int largerSize = Math.round(Math.max(reqWidth, reqHeight));
			options.inSampleSize = ImageUtils.calcSampleSize(largerSize, largerSize, options.outWidth, options.outHeight);
			if (isHoneycombOrLater() && cacheConfig != null) {
				ImageResizer.applyConfig(options, cacheConfig);
			}
			// This flag must be cleared before the real decode; otherwise the call again returns
			// only bounds and no pixels.
			options.inJustDecodeBounds = false;
			Bitmap b = ImageUtils.decodeUriWithRetry(context, uri, options, 2);
			if (b == null) {
				return null;
			}
			if (!rotateByExif) {
				return b;
			}
			// The rotation angle is read from the file behind the URI. The original bitmap is
			// recycled only after a rotated copy exists, so a failed rotation still returns the
			// upright-less original.
			String path = PathUtils.uriToPath(uri);
			int angle = ImageUtils.getExifRotation(path);
			if (angle != 0) {
				Bitmap rotated = ImageUtils.rotateBitmap(b, angle);
				if (rotated != null) {
					b.recycle();
					b = rotated;
				}
			}
			return b;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getVideoThumbnail(Context context, BitmapFactory.Options opts, long videoId, int kind) {
		try {
			// Any exception yields null, which lets loadThumbnail fall back to ffmpeg.
			return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, kind, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap ffmpegExtractThumbnail(String path, long ms, int thumbWidth, int thumbHeight, boolean convBitmap) {
		// The native helper is released on both the failed-init path and after the frame grab; a
		// negative init result returns null without reading a frame.
		FfmpegThumbnailUtil thumbnailUtil = new FfmpegThumbnailUtil();
		int result = thumbnailUtil.init(path, thumbWidth, thumbHeight, false);
		if (result < 0) {
			thumbnailUtil.release();
			return null;
		}
		Bitmap b = thumbnailUtil.getFrameAt(ms, convBitmap);
		thumbnailUtil.release();
		if (b == null) {
			Logger.log("ThumbnailUtils", "ffmpegExtractThumbnail: path=" + path + ", get thumbnail use ffmpeg failed");
		}
		return b;
	}

	/**
	 * All arithmetic is int, so results are truncated before they reach the float. Example:
	 * outWidth 4000, outHeight 3000, req 200x100: 3000*100/4000 = 75 < 200 leaves the height flag
	 * false, and 4000*200/3000 = 266 >= 100 sets the width flag, giving 3000/200 = 15.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
	                                         int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width  = options.outWidth;

		boolean isExpectedScaleWidth  = false;
		boolean isExpectedScaleHeight = false;
		if (height * reqHeight / width >= reqWidth)
			isExpectedScaleHeight = true;
		if (width * reqWidth / height >= reqHeight)
			isExpectedScaleWidth = true;

		float inSampleSize = width / reqHeight;
		if (isExpectedScaleHeight && !isExpectedScaleWidth) {
			inSampleSize = width / reqHeight;
		}
		else if (!isExpectedScaleHeight && isExpectedScaleWidth) {
			inSampleSize = height / reqWidth;
		}
		int inSampleSizeInt = (int) Math.floor(inSampleSize);
		if (inSampleSizeInt < 0)
			inSampleSizeInt = 1;

		return inSampleSizeInt;
	}

	/**
	 * Returns null when the bounds pass cannot read the file. Any Throwable, including
	 * OutOfMemoryError, is printed and returns null. Unlike decodeUriThumbnail, it decodes in
	 * ARGB_8888 and does not rotate.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			// First decode with inJustDecodeBounds=true.
			// Check dimensions of bitmap.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// First we should check the file if invalid.
			boolean isValidBitmap = (options.outWidth != -1 && options.outHeight != -1);
			if (!isValidBitmap) {
				return null;
			}

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set.
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Buckets the smaller screen side: up to 480 gives 96, up to 768 gives 160, below 1080 gives
	 * 200, and anything larger gives 240. A 720-pixel side gets 160.
	 */
	public static int getThumbnailSize(Context context) {
		int minSize = ScreenUtils.getMinScreenSize(context);
		if (minSize <= 480) {
			return 96;
		} else if (minSize <= 768) {
			return 160;
		} else if (minSize < 1080) {
			return 200;
		} else {
			return 240;
		}
	}

	/**
	 * Matches the DATA column with LIKE; a path with no % or _ acts as a plain match. On an empty
	 * result, moveToFirst leaves the cursor off any row and getLong throws, so no match, a null
	 * cursor and any query error all return -1. The finally block closes the cursor on every path.
	 */
	public static long getVideoIdFromPath(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Video.Media.DATA + " LIKE ?";
		String[] selectionArgs = new String[]{path};
		String[] projection = new String[]{MediaStore.Video.Media._ID};
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, projection, selection, selectionArgs, null);
			if (cursor == null) return -1L;
			cursor.moveToFirst();
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			return cursor.getLong(idColumn);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Utils", "getVideoIdFromFilePath failed: occur exception");
		} finally {
			closeCursor(cursor);
		}
		return -1L;
	}

	/**
	 * Accepts null and logs close failures instead of rethrowing them, so callers can use it in a
	 * finally block without the close replacing their result.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			Logger.logException("Utils", "close fail ", e);
		}
	}
}
