/*
 * Previews a brush size as a filled circle drawn over a larger translucent disc. A progress value
 * from 0 to 100 maps linearly onto a diameter between 2 dp and 24 dp, and setCurrentProgress
 * recomputes that diameter and redraws.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.utils.DisplayUtils;

public class CircleBrushSize extends View {
    private int brushColor = Color.parseColor("#FF0091EA");
    private int outerColor = Color.parseColor("#85000000");

    private Context context;

    /**
     * Starts at 25, and the 7.5 dp starting diameter set in the constructor matches it: 2 + (24 −
     * 2) × 0.25 = 7.5.
     */
    private int currentProgress = 25;

    private Paint brushPaint;
    private Paint outerPaint;

    private float maxSize;
    private float minSize;
    private float currentSize;

    public CircleBrushSize(Context context) {
        this(context, null);
    }

    public CircleBrushSize(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBrushSize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        maxSize = DisplayUtils.dp2px(context, 24);
        minSize = DisplayUtils.dp2px(context, 2);
        currentSize = DisplayUtils.dp2px(context, 7.5f);

        brushPaint = new Paint();
        brushPaint.setColor(brushColor);
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setAntiAlias(true);
        outerPaint = new Paint();
        outerPaint.setColor(outerColor);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);
    }

    public void setInternalColor(int color) {
        brushColor = color;
        brushPaint.setColor(brushColor);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        currentSize = getBrushSize();
        invalidate();
    }

    public float getCurrentSize() {
        return currentSize;
    }

    /**
     * Sets the diameter directly, without updating currentProgress or calling invalidate, so the
     * change appears only on the next draw.
     */
    public void setCurrentSize(float currentSize) {
        this.currentSize = currentSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both circles are centred at (width/2, width/2), so the view is drawn as if it were
        // square; the outer disc's radius is half the width and the brush disc's radius is
        // currentSize / 2.
        float center = getWidth() / 2;
        canvas.drawCircle(center, center, center, outerPaint);
        canvas.drawCircle(center, center, currentSize / 2, brushPaint);
    }

    /**
     * Maps progress onto the range minSize to maxSize and clamps the result, so progress 150 gives
     * 24 dp and −10 gives 2 dp.
     */
    private float getBrushSize() {
        float size = (currentProgress * 1.0f / 100);
        float currentSize = minSize + (maxSize - minSize) * size;
        currentSize = Math.max(minSize, currentSize);
        currentSize = Math.min(maxSize, currentSize);
        return currentSize;
    }
}
