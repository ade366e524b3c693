/*
 * Draws a ring outline for a progress value clamped to 0..100, starting at the top and going
 * clockwise. When indeterminate, it draws a quarter arc instead, which moves 8 degrees each frame
 * and keeps asking for another frame until indeterminate is turned off.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0..100), or spins while the progress is unknown.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private int progress;
    private float spin;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp turned into pixels by the screen density, so 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1D1D1D);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * A null Integer counts as 0.
     */
    public void setProgress(Integer progress) {
        setProgress(progress == null ? 0 : progress.intValue());
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc, so insetting by half its width keeps it inside the
        // view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            spin = (spin + 8) % 360;
            canvas.drawArc(bounds, spin, 90, false, paint);
            postInvalidateOnAnimation();
        } else {
            // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
            canvas.drawArc(bounds, -90, 360f * progress / 100f, false, paint);
        }
    }
}
