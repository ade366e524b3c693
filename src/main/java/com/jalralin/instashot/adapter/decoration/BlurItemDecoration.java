/*
 * Adds horizontal spacing to list items: the first item gets a 16 dp left edge and the last gets a
 * 16 dp right edge, while inner sides get half of 12 dp each. With three items, the offsets are
 * 16/6, 6/6 and 6/16, so adjacent items sit 12 dp apart.
 */
package com.jalralin.instashot.adapter.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;

public class BlurItemDecoration extends RecyclerView.ItemDecoration {

    private int edgeMargin;
    private int innerMargin;

    public BlurItemDecoration(Context context) {
        edgeMargin = DimensionUtils.dpToPx(context, 16.0f);
        innerMargin = DimensionUtils.dpToPx(context, 12.0f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        // A view being removed reports NO_POSITION (-1), which falls into the inner-margin branch.
        if (itemPosition == 0) {
            outRect.left = edgeMargin;
        } else {
            outRect.left = innerMargin / 2;
        }

        // A single item matches both checks and gets the edge margin on both sides. For an odd
        // pixel value, the integer halving loses one pixel per gap.
        if (parent.getAdapter() != null && itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeMargin;
        } else {
            outRect.right = innerMargin / 2;
        }
    }
}
