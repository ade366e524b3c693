/*
 * A RelativeLayout that always measures as a square, taking its side from whichever dimensions are
 * constrained and passing it to both axes as an exact size.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // With both dimensions unspecified there is no size to copy, so measuring fails.
        if (wMode == MeasureSpec.UNSPECIFIED && hMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("this view should have at least one specific or max size");
        }
        // If only one dimension is constrained, its size is used; if both are, the smaller wins.
        // For example, width AT_MOST 1080 and height EXACTLY 800 give an 800 x 800 square.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            wSize = hSize;
        } else if (hMode != MeasureSpec.UNSPECIFIED) {
            wSize = Math.min(wSize, hSize);
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY));
    }
}
