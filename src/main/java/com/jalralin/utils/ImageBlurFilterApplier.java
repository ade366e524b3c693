/*
 * Supplies the decode step for BlurFilterApplier by loading a thumbnail of the source path through
 * ThumbnailLoader, passing the blur rate and blur radius.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalralin.gallery.util.ThumbnailLoader;

public class ImageBlurFilterApplier extends BlurFilterApplier {

    private final String tag = "ImageBulrFilterApplyer";

    public ImageBlurFilterApplier(Context context, String srcPath, int blurRate) {
        super(context, srcPath, blurRate);
    }

    @Override
    Bitmap decodeBlurred(String srcPath, int blurRate, int blurRadius) {
        return ThumbnailLoader.loadThumbnailByPath(context, null, srcPath, blurRate, blurRadius);
    }
}
