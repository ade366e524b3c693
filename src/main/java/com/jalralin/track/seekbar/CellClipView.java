/*
 * Image view that covers everything to the right of a clip rectangle with a dark mask, so the
 * visible part of a cell ends at that edge. setClipBounds stores a copy of the rectangle and
 * schedules a redraw; onDraw paints the mask over the image.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

public class CellClipView extends AppCompatImageView{

    private RectF clipRect = null;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public  CellClipView(Context context) {
        super(context);
        initPaint();
    }

    public CellClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CellClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        maskPaint.setColor(Color.parseColor("#272727"));
    }

    public void setClipBounds(RectF bounds) {
        // The same object, or an equal rectangle, is ignored, so repeated calls cause no redraw.
        if (bounds == this.clipRect || (bounds != null && bounds.equals(this.clipRect))) {
            return;
        }

        if (bounds != null) {
            // The caller's RectF is copied, so later changes to it have no effect here.
            if (this.clipRect == null)
                this.clipRect = new RectF(bounds);
            else
                this.clipRect.set(bounds);

        } else {
            this.clipRect = null;
        }

        // Redraws on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clipRect != null && maskPaint != null) {
            // Only the right edge of the rectangle is used. The mask runs from it to the view's
            // right edge over the full height, and a right edge beyond the width draws nothing.
            canvas.drawRect(clipRect.right, 0, getWidth(), getHeight(), maskPaint);
        }
    }
}
