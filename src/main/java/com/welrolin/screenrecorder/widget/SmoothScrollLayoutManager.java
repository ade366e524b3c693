/*
 * Sets up a LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller at a
 * slower, fixed speed per pixel.
 */
package com.welrolin.screenrecorder.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // Returns milliseconds per pixel: 200f over densityDpi means 200 ms per inch, compared
            // with the default of 25. For example, at 400 dpi each pixel takes 0.5 ms, so 1000 px
            // takes about 500 ms.
            @Override protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 200f / displayMetrics.densityDpi;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
