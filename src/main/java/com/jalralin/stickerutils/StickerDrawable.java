/*
 * Draws one sticker by cutting its cell out of a sheet bitmap supplied by StickerDrawableHelper
 * and stretching it over the whole canvas. When the sheet is not cached yet, the draw asks the
 * helper to load it and paints nothing for that frame.
 */
package com.jalralin.stickerutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.ImageUtils;

public class StickerDrawable extends Drawable {

    /**
     * Static paints and rect are shared by all instances; the rect is refilled on every draw.
     */
    private static final Paint sClearPaint = new Paint();
    private static final Paint sBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Rect sSrcRect = new Rect();

    private StickerUnit mSticker;

    public StickerDrawable(StickerUnit sticker) {
        mSticker = sticker;
        sClearPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        if (mSticker == null) {
            // A transparent fill over the bounds is drawn when there is no sticker.
            canvas.drawRect(getBounds(), sClearPaint);
            return;
        }

        Bitmap bitmap = StickerDrawableHelper.getInstance().getBitmap(mSticker.getResId());

        if (!ImageUtils.isBitmapValid(bitmap)) {
            StickerDrawableHelper.getInstance().load(mSticker.getResId());
        } else {
            final Rect sSrcRect = this.sSrcRect;
            // This rect is the destination and spans the full canvas, while getCellRect picks the
            // source area from the sheet's width.
            sSrcRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, mSticker.getCellRect(bitmap.getWidth()), this.sSrcRect, sBitmapPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
