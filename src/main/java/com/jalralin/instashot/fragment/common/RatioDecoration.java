/*
 * Gives every RecyclerView item 4dp of spacing on its left, right and bottom edges.
 */
package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.DimensionUtils;

public class RatioDecoration
        extends RecyclerView.ItemDecoration {

    private int spacing;

    public RatioDecoration(Context context) {
        spacing = DimensionUtils.dpToPx(context, 4.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The super call zeroes the rect, so the top offset stays 0 and only the three sides below
        // get spacing.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
