/*
 * Decodes an image through a subclass, blurs it and shows it in an ImageView, using an
 * ImageResizer backed by a disk-enabled cache. The constructor builds the cache parameters first
 * and then the resizer. When display requests an image, the resizer's processBitmap calls
 * decodeBlurred and then applyBlur. Cache entries are keyed by path plus the requested blur level,
 * so each level of the same image is stored separately.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.CacheConfig;
import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageResizer;
import com.jalralin.instashot.R;
import com.jalralin.stackblur.BlurHelper;

/**
 * Apply blur filter to Bitmap
 */
public abstract class BlurFilterApplier {
    private final String tag = "BlurFilterApplyer";

    Context context;
    CacheConfig.ImageCacheParams diskCache;
    ImageResizer resizer;

    String imagePath;
    int blurLevel;

    BlurFilterApplier(Context context, String imagePath, int blurLevel) {
        this.imagePath = imagePath;
        this.context = context;
        this.blurLevel = blurLevel;

        // These parameters must be complete before createResizer, because the resizer attaches the
        // cache as soon as it is created.
        diskCache = new CacheConfig.ImageCacheParams(context, "filterDiskCache");
        diskCache.diskCacheEnabled = true;
        diskCache.setMemCacheSizePercent(0.25f);

        resizer = createResizer(diskCache);
    }

    private ImageResizer createResizer(CacheConfig.ImageCacheParams diskCache) {
        ImageResizer resizer = new ImageResizer(context) {
            @Override
            protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageCache.ImageWorkerParams p) {
                CacheKey cacheKey = (CacheKey) data;
                // The field blurLevel is passed as both decode width and height, while the key's
                // level only picks the blur radius.
                return applyBlur(decodeBlurred(cacheKey.imagePath, BlurFilterApplier.this.blurLevel,
                        BlurFilterApplier.this.blurLevel), cacheKey.blurLevel);
            }

            @Override
            protected String getCacheKey(Object data) {
                return buildCacheKey(data);
            }
        };
        resizer.setImageFadeIn(false);
        resizer.setLoadingImage(R.color.color_323232);
        resizer.addImageCache(context, diskCache);
        return resizer;
    }

    abstract Bitmap decodeBlurred(String imagePath, int width, int height);

    private Bitmap applyBlur(Bitmap bitmap, int blurLevel) {
        if (bitmap == null) {
            return null;
        }
        // Level 0 returns the decoded bitmap unchanged. Levels 1 and 2 both use radius 4, level 3
        // uses 12, and level 4 or any other value, negatives included, uses 25.
        if (blurLevel == 0) {
            return bitmap;
        }
        int radius;
        switch (blurLevel) {
            case 1:
                radius = 4;
                break;
            case 2:
                radius = 4;
                break;
            case 3:
                radius = 12;
                break;
            case 4:
                radius = 25;
                break;
            default:
                radius = 25;
                break;
        }
        // If BlurHelper throws, the stack trace is printed and null is returned rather than the
        // unblurred bitmap.
        try {
            BlurHelper blurHelper = new BlurHelper(bitmap);
            return blurHelper.blur(radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    String buildCacheKey(Object data) {
        CacheKey cacheKey = (CacheKey) data;
        // For example, path "a.jpg" with level 3 gives "a.jpg/3", so each level gets its own cache
        // entry.
        return cacheKey.imagePath + "/" + cacheKey.blurLevel;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    class CacheKey {
        String imagePath;
        int blurLevel;

        CacheKey(String imagePath, int blurLevel) {
            this.imagePath = imagePath;
            this.blurLevel = blurLevel;
        }
    }

    public void display(ImageView imageView, int blurLevel) {
        // The argument blurLevel goes into the key and chooses the radius, while the field
        // blurLevel becomes the requested width and height.
        resizer.loadImage(new CacheKey(imagePath, blurLevel), imageView, this.blurLevel, this.blurLevel);
    }
}
