package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The seek bar under the editor's player: playback position, draggable, with a dot where each clip
 * after the first begins (fractions of the whole duration).
 */
public class HorizontalProgressView extends SeekBar {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> clipDots = new ArrayList<>();

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
    }

    /** null or an empty list: no dots. */
    public void setClipDot(List<Float> dots) {
        // Copied, so later changes to the caller's list do not show.
        clipDots.clear();
        if (dots != null) clipDots.addAll(dots);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Dots go over the seek bar's own drawing.
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = getHeight() / 8f;
        for (Float dot : clipDots) {
            // Dots sit on the track between the paddings; e.g. 0.25 of a 400px track with 20px
            // left padding is x = 120.
            canvas.drawCircle(getPaddingLeft() + width * dot, getHeight() / 2f, radius, dotPaint);
        }
    }
}
