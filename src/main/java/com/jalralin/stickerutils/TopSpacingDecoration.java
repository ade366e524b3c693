/*
 * Adds a 12dp top inset to the item at layout position 0 only, leaving the superclass offsets for
 * every other item.
 */
package com.jalralin.stickerutils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.AppContext;
import com.jalralin.utils.MediaUtils;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The layout position is where the view is laid out now, which can differ from its adapter
        // position while updates are pending.
        final int itemsPosition = lp.getViewLayoutPosition();

        if (itemsPosition == 0) {
            outRect.top = MediaUtils.dpToPx(AppContext.getContext(), 12f);
        }
    }
}
