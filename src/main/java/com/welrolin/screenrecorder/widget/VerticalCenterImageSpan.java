/*
 * ImageSpan that centres its drawable vertically within the text line. getSize reports the
 * drawable's right bound as the width and rewrites the font metrics into a band centred on the
 * drawable's middle. draw translates the canvas so the drawable sits halfway between the line's
 * top and bottom.
 */
package com.welrolin.screenrecorder.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan( @NonNull Drawable b) {
        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        try {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;

                int drHeight = rect.bottom - rect.top;

                // Example: a drawable 40 tall with a font height of 20 gives top 15 and bottom 25,
                // so ascent and top become -25 and descent and bottom become 15. The line is then
                // at least 40 tall.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        } catch (Exception ignore) {
            // Any exception, such as a missing drawable, falls back to a width of 20.
            return 20;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            Drawable b = getDrawable();
            canvas.save();
            // Example: a line from top 0 to bottom 60 with a drawable bottom of 40 gives
            // transY=10. save and restore keep the translation from affecting later drawing.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } catch (Exception ignore) {

        }
    }
}
