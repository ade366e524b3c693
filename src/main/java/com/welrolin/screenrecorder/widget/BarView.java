/*
 * An animated three-bar level indicator: each bar rises and falls between zero and the view height
 * by one dp per frame. Sizes and starting heights are set when the view size changes, onDraw draws
 * the bars and then advances their heights, and refreshRunnable keeps invalidating until pause is
 * called; resume restarts the loop.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.DisplayUtils;

public class BarView extends View {
    /**
     * One dp in pixels, the amount each bar moves per drawn frame.
     */
    private static final int STEP_PX = DisplayUtils.dp2px(ScreenRecorderApp.getAppContext(), 1);

    private Paint paint;
    /**
     * Per-bar direction: true grows, false shrinks.
     */
    private boolean[] barGrowing = new boolean[]{true, true, true};
    private int[] barHeights;
    private float barWidth;
    private float sideMargin;

    private boolean paused;

    public BarView(Context context) {
        super(context);
        initPaint();
    }

    public BarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.color_FD6F33));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barHeights = new int[3];
        // Width splits into three bars and two gaps; e.g. width 90 gives margin 15 and bar width
        // 20, so bars span 0–20, 35–55 and 70–90.
        sideMargin = getMeasuredWidth() * 1f / 6;
        barWidth = (getMeasuredWidth() - sideMargin * 2) / 3f;
        float barStep = getMeasuredHeight() * 1f;
        for (int i = 0; i < barHeights.length; i++) {
            // Starting heights are staggered at thirds of the height, e.g. 0, 30 and 60 for height
            // 90, so the bars move out of step.
            barHeights[i] = (int) (i * barStep / barHeights.length);
        }
        post(refreshRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the bottom lets bars be drawn upward with a negative top.
        canvas.translate(0, getMeasuredHeight());
        for (int i = 0; i < 3; i++) {
            RectF rectF = new RectF();
            rectF.set(i * barWidth + i * sideMargin, -barHeights[i], i * barWidth + i * sideMargin + barWidth, 0);
            canvas.drawRoundRect(rectF, DisplayUtils.dp2px(getContext(), 2), DisplayUtils.dp2px(getContext(), 2), paint);
        }

        for (int i = 0; i < barHeights.length; i++) {
            if (barHeights[i] >= getMeasuredHeight()) {
                barGrowing[i] = false;
            }

            if (barHeights[i] <= 0) {
                barGrowing[i] = true;
            }
            if (barGrowing[i]) {
                barHeights[i] += STEP_PX;
            } else{
                barHeights[i] -= STEP_PX;
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        post(refreshRunnable);
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping any queued copy keeps repeated posts from resume and onSizeChanged from
            // running several loops.
            removeCallbacks(this);
            if (paused) {
                return;
            }
            invalidate();
            post(this);
        }
    };
}
