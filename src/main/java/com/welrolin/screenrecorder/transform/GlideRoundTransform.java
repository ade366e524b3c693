/*
 * A Glide BitmapTransformation that redraws the source image into a bitmap of the same size with
 * rounded corners. The radius is converted from dp to pixels once, in the constructor, and is part
 * of the cache id.
 */
package com.welrolin.screenrecorder.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Glide transformation that rounds the corners of an image by a radius given in dp. */
public class GlideRoundTransform extends BitmapTransformation {
    private final float radius;

    public GlideRoundTransform(Context context, int radiusDp) {
        super(context);
        // Example: 8 dp at density 2.0 gives 16 px; the value stays a float and is not rounded.
        this.radius = context.getResources().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used: the result keeps the source's size, taken from
        // Glide's pool when one is free and created otherwise.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With the shader the source's pixels are painted at their own coordinates, so only the
        // area inside the rounded rectangle is drawn.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The pixel radius is in the key, so different radii, or one dp value at different
        // densities, are cached separately.
        return getClass().getName() + radius;
    }
}
