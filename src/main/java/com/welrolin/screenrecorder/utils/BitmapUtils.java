package com.welrolin.screenrecorder.utils;

import android.graphics.Bitmap;

/** Scaling of thumbnails. */
public class BitmapUtils {

    /** A new bitmap inside width x height, keeping the ratio; null for null. */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // With no positive bounds, an unscaled copy comes back, not the argument itself.
        if (bitmap == null || width <= 0 || height <= 0) return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
        // The smaller ratio fits both sides: 1920x1080 into 480x480 scales by 0.25 to 480x270.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Never below 1 px, which createScaledBitmap requires.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The bitmap with its longer side scaled down to size; the same bitmap when it is small enough. */
    public static Bitmap scaleToSize(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) return bitmap;
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // No upscaling; here the same object is returned, not a copy.
        if (longSide <= size) return bitmap;
        // Example: size 640 for 1920x1080 scales by 1/3 to 640x360.
        float scale = (float) size / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
