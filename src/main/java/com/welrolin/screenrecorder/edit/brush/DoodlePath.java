/*
 * A BasePath whose paint draws anti-aliased strokes with round caps and round joins in a chosen
 * color. Enabling it switches the paint to transparent with MULTIPLY blending.
 */
package com.welrolin.screenrecorder.edit.brush;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.ColorInt;

import com.welrolin.screenrecorder.edit.AppUtils;
import com.welrolin.screenrecorder.edit.BasePath;

public class DoodlePath extends BasePath {
    private int color = Color.parseColor("#FFFE3F3F");
    private int alpha = 255;

    public DoodlePath(Context context) {
        super(context);
    }

    public DoodlePath(Context context, int shapeType) {
        super(context, shapeType);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The inherited strokeWidth is treated as dp here and converted to pixels for the paint.
        paint.setStrokeWidth(AppUtils.dpToPx(context, strokeWidth));
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Turning the flag off does not restore the earlier color or transfer mode.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }
}
