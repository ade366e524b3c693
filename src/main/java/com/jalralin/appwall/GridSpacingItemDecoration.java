/*
 * Adds 1dp gutters to grid cells: each item gets 1dp below it and 1dp on its left, except items in
 * the first column.
 */
package com.jalralin.appwall;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    public GridSpacingItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        spacing = DimensionUtils.dpToPx(context, 1.0F);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = spacing;
        outRect.bottom = spacing;
        // With spanCount 4, positions 0, 4, 8 get no left gap, so no gutter sits at the grid's
        // left edge; a spanCount of 0 makes this modulo throw ArithmeticException.
        if (parent.getChildLayoutPosition(view) % spanCount ==0) {
            outRect.left = 0;
        }
    }
}
