/*
 * Draws a colour swatch as a filled circle inside a ring of the outer colour. Its size comes from
 * a fixed 20 dp fill and a 2 dp stroke, not from the view's bounds. The colours and the selected
 * state are read from XML attributes and can be changed later through setters that redraw;
 * selection widens the ring and shrinks the fill.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;

public class ColorCircle extends View {

    private int fillColor = Color.parseColor("#FFFFFFFF");
    private int outerColor = Color.parseColor("#FF000000");
    private boolean selected;
    private Paint fillPaint;
    private Paint outerPaint;

    private int fillSize;
    private int strokeWidth;

    private Context context;

    public ColorCircle(Context context) {
        this(context, null);
    }

    public ColorCircle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Each value falls back to the field's current default when the attribute is absent; the
        // array is recycled straight away because only the values read from it are kept.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorCircle);
        fillColor = array.getColor(0, fillColor);
        outerColor = array.getColor(2, outerColor);
        selected = array.getBoolean(1, selected);
        array.recycle();
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        outerPaint = new Paint();
        outerPaint.setColor(outerColor);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);

        fillSize = DisplayUtils.dp2px(this.context, 20);
        strokeWidth = DisplayUtils.dp2px(this.context, 2);
    }

    public int getColor() {
        return fillColor;
    }

    public void setInternalColor(int color) {
        fillColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setOutSideColor(int color) {
        outerColor = color;
        outerPaint.setColor(color);
        invalidate();
    }

    /**
     * Reports this class's own flag, which only the constructor and setIsSelected change;
     * View.setSelected does not affect what this returns.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // In dp terms, selected gives a ring of radius 10 + 2 = 12 around a fill of radius 9, a 3
        // dp band; unselected gives radius 11 around 10, a 1 dp band.
        if (selected) {
            canvas.drawCircle(width / 2, height / 2, fillSize / 2 + strokeWidth, outerPaint);
            canvas.drawCircle(width / 2, height / 2, (fillSize - strokeWidth) / 2, fillPaint);
        } else {
            canvas.drawCircle(width / 2, height / 2, (fillSize + strokeWidth) / 2, outerPaint);
            canvas.drawCircle(width / 2, height / 2, fillSize / 2, fillPaint);
        }
    }
}
