package com.jalralin.track.layouts;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid with a fixed number of rows, laid out from the end (ClipInfo counts it as reversed).
 */
public class FixedGridLayoutManager extends GridLayoutManager {

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
