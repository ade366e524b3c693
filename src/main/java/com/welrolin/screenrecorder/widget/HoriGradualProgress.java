/*
 * Draws a light-gray rounded track across the full width. Over it goes a rounded bar whose width
 * is progress divided by maxRange, filled with an orange gradient. Each setter stores its value
 * and triggers a redraw.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal bar of used storage: the part used out of the whole, drawn with a gradient. */
public class HoriGradualProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxRange = 100f;
    private float progress;

    public HoriGradualProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, trackPaint);
        // A zero or negative range would divide by zero or flip the ratio, so only the track is
        // drawn.
        if (maxRange <= 0) return;
        // The ratio is clamped to 0..1, so with maxRange 100 a progress of 150 fills the width and
        // a progress of -5 gives width 0.
        float w = getWidth() * Math.max(0f, Math.min(1f, progress / maxRange));
        barPaint.setShader(new LinearGradient(0, 0, Math.max(w, 1f), 0, Color.parseColor("#FFB74D"), Color.parseColor("#FD6F33"), Shader.TileMode.CLAMP));
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, barPaint);
    }
}
