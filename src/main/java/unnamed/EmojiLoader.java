/*
 * Loads sticker and emoji bitmaps into a static cache keyed by the URI string, and works out the
 * starting scale for a sticker. getStickerScale picks a fixed factor from substrings of the path
 * key and sends other file URIs to getFileScale, which measures the image. loadCachedBitmap
 * returns a cached bitmap while it is still valid. Otherwise it decodes the bitmap within a
 * 750-pixel bound, caches it, and records the decode options so getSampleSize can later report the
 * downsampling. releaseCache recycles every cached bitmap and empties both maps, so bitmaps handed
 * out earlier are recycled too.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;

import java.util.Iterator;
import java.util.Map;

public class EmojiLoader {
    /**
     * Shared by all callers. Entries are added only for bitmaps that pass isBitmapValid, and in
     * this class only releaseCache removes them.
     */
    public static final ArrayMap<String, Bitmap> bitmapCache = new ArrayMap<>();
    /**
     * Holds the BitmapFactory.Options used for each disk decode, keyed like bitmapCache. An entry
     * is written even when the decode returned null.
     */
    public static final ArrayMap<String, BitmapFactory.Options> sampleOptionsCache = new ArrayMap<>();

    /**
     * Substring tests run in order and the first match wins, so a key containing both emoji_ and
     * sticker_ gets 0.13. Fixed factors are divided by the longer output side: scale 1080 with a
     * 1080x1920 output and a sticker_ key gives 0.35 * 1080 / 1920 = 0.196875. An empty or null
     * key returns 0.13 without reading outputSize.
     */
    public static float getStickerScale(Context context, String pathKey, int scale, ImageSize outputSize) {
        if (TextUtils.isEmpty(pathKey)) {
            return 0.13f;
        }
        int max = Math.max(outputSize.getWidth(), outputSize.getHeight());
        if (pathKey.contains("emoji_")) {
            return 0.13f * scale / max;
        } else if (pathKey.contains("right_top_corner_mark")) {
            return 0.43f * scale / max;
        } else if (pathKey.contains("sticker_")) {
            return 0.35f * scale / max;
        } else if (pathKey.contains("cover")) {
            return 0.25f * scale / max;
        } else if (pathKey.contains(".sticker")) {
            return 0.35f * scale / max;
        } else if (pathKey.contains("file:///android_asset/")) {
            return 0.35f * scale / max;
        } else if (pathKey.startsWith("file:///")) {
            // Other file URIs are scaled from the image's real size instead of a fixed factor.
            return getFileScale(context, Uri.parse(pathKey), scale, outputSize);
        }
        // Any key that matches none of the tests above gets 0.25.
        return 0.25f * scale / max;
    }

    /**
     * 计算输入文件的缩放比例。
     */
    private static float getFileScale(Context context, Uri uri, int scale, ImageSize outputSize) {
        // 先限制素材图的大小
        ImageSize imageSize = ImageUtils.getImageSizeUri(context, uri);
        // Brings the longer side to exactly 750, enlarging small images as well as shrinking large
        // ones: 3000x2000 and 300x200 both become 750x500.
        imageSize = fitTo750Size(imageSize.getWidth(), imageSize.getHeight());

        // 再根据输入的比例缩放
        float size = Math.min(scale * 0.375f, Math.max(imageSize.getWidth(), imageSize.getHeight()));

        float factor = size / Math.max(imageSize.getWidth(), imageSize.getHeight());
        // Worked through for scale 1080 and a fitted 750x500: size = min(405, 750) = 405, factor =
        // 0.54, newSize = 405x270, then 608x405 after the 1.5 step. The result is 608 divided by
        // the output width, about 0.563 for a 1080-wide output. Unlike the fixed factors, this
        // result is relative to the output width alone.
        ImageSize newSize = new ImageSize(Math.round(imageSize.getWidth() * factor), Math.round(imageSize.getHeight() * factor));
        // 再放大1.5倍
        newSize = new ImageSize(Math.round(newSize.getWidth() * 1.5f), Math.round(newSize.getHeight() * 1.5f));
        // 相对输出宽度的比例
        return (float) newSize.getWidth() / outputSize.getWidth();
    }

    /**
     * Ties count as landscape. Integer division truncates, so 1000x333 gives 750x249. A 0x0 size
     * throws ArithmeticException.
     */
    private static ImageSize fitTo750Size(int width, int height) {
        if (width >= height) {
            return new ImageSize(750, height * 750 / width);
        } else {
            return new ImageSize(width * 750 / height, 750);
        }
    }

    @NonNull
    private static ImageSize fitWithin750Size(int outWidth, int outHeight) {
        // Only shrinks: 1000x400 becomes 750x300 and 600x800 becomes 562x750, while 600x700 has no
        // side above 750 and is returned unchanged.
        if (outWidth > 750 || outHeight > 750) {
            if (outWidth >= outHeight) {
                return new ImageSize(750, outHeight * 750 / outWidth);
            } else {
                return new ImageSize(outWidth * 750 / outHeight, 750);
            }
        } else {
            return new ImageSize(outWidth, outHeight);
        }
    }

    /**
     * A cached bitmap that fails isBitmapValid is decoded again and replaces the entry. A failed
     * decode returns null and is not cached, so the next call for that URI reads the disk again. A
     * null URI returns null at once.
     */
    public static Bitmap loadCachedBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        Bitmap result = getCachedBitmap(uri.toString());
        if (!ImageUtils.isBitmapValid(result)) {
            result = decodeBitmapFromDisk(context, uri);
            if (ImageUtils.isBitmapValid(result)) {
                cacheBitmap(uri, result);
            }
        }
        return result;
    }

    private static Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * Public so callers can seed the cache with a bitmap they already hold; later loadCachedBitmap
     * calls for the same URI string return it. An existing entry under that key is replaced. Null
     * URIs and invalid bitmaps are ignored.
     */
    public static void cacheBitmap(Uri uri, Bitmap bitmap) {
        if (ImageUtils.isBitmapValid(bitmap) && uri != null) {

            Logger.logDebug("ItemStickerHelper", "Add Emoji Bitmap To Cache!");
            bitmapCache.put(uri.toString(), bitmap);
        }
    }

    /**
     * The target size comes from fitWithin750Size, and calcSampleSizeLoose turns the target and
     * real sizes into inSampleSize before decodeBitmap runs.
     */
    private static Bitmap decodeBitmapFromDisk(Context context, Uri uri) {
        Logger.logDebug("ItemStickerHelper", "Get Emoji Bitmap From Disk!");

        Bitmap result = null;
        if (uri != null) {
            ImageSize imageSize = ImageUtils.getImageSizeUri(context, uri);
            ImageSize maxSize = fitWithin750Size(imageSize.getWidth(), imageSize.getHeight());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = ImageUtils.calcSampleSizeLoose(maxSize.getWidth(), maxSize.getHeight(),
                    imageSize.getWidth(), imageSize.getHeight());

            result = decodeBitmap(context, options, uri);
            // Stored after the decode whatever its result, so getSampleSize reflects the last disk
            // read for this URI.
            sampleOptionsCache.put(uri.toString(), options);
        }
        return result;
    }

    /**
     * Returns 1 for a null URI and for any URI not decoded by decodeBitmapFromDisk since the last
     * releaseCache, including bitmaps added only through cacheBitmap.
     */
    public static int getSampleSize(Uri uri) {
        if (uri == null) {
            return 1;
        }
        if (sampleOptionsCache.containsKey(uri.toString())) {
            return sampleOptionsCache.get(uri.toString()).inSampleSize;
        }
        return 1;
    }

    /**
     * Asset URIs are decoded by their path inside the assets folder. Other URIs get one attempt
     * with a retry argument of 1. After an OutOfMemoryError they get a garbage collection request
     * and a second attempt with 2. A second OutOfMemoryError is printed, and the method returns
     * null.
     */
    private static Bitmap decodeBitmap(Context context, BitmapFactory.Options options, Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Logger.logDebug("ItemStickerHelper", "loadBitmap failed: uri == null");
            return null;
        }
        Bitmap result = null;
        if (uri.toString().startsWith("file:///android_asset/")) {
            result = BitmapUtils.decodeAssetWithRetry(context, uri.toString().replaceAll("file:///android_asset/", ""), options, 2);
        } else {
            try {
                result = ImageUtils.decodeUriWithRetry(context, uri, options, 1);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                System.gc();
                try {
                    result = ImageUtils.decodeUriWithRetry(context, uri, options, 2);
                } catch (OutOfMemoryError error2) {
                    error2.printStackTrace();
                }
            }
        }
        if (result == null) {
            return null;
        }
        // The EXIF rotation is read from the same URI for assets and other sources alike; zero
        // skips rotation.
        int exifRotation = ImageUtils.getExifRotationUri(context, uri);

        if (exifRotation != 0) {
            Bitmap bitmap = ImageUtils.rotateBitmap(result, exifRotation);
            if (bitmap != null) {
                // The original is recycled only after a rotated copy exists. If rotateBitmap
                // returns null, the unrotated bitmap is returned.
                result.recycle();
                result = bitmap;
            }
        }
        return result;
    }

    /**
     * Every bitmap handed out by loadCachedBitmap is recycled here as well, so callers must not
     * draw it afterwards. A Throwable during the loop is logged and swallowed, which can leave
     * both maps uncleared. The final debug line is logged either way.
     */
    public static void releaseCache() {
        try {
            Iterator<Map.Entry<String, Bitmap>> iterator = bitmapCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next().getValue();
                if (ImageUtils.isBitmapValid(bitmap)) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
            sampleOptionsCache.clear();
        } catch (Throwable err) {
            err.printStackTrace();
            Logger.logError("ItemStickerHelper", "destroy occur exception", err);
        }
        Logger.logDebug("ItemStickerHelper", "Sticker Bitmap Cache destory");
    }
}
