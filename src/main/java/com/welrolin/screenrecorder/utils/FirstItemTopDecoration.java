/*
 * A RecyclerView decoration that gives only the adapter's first item a 12 dp offset: on top when
 * the orientation equals LinearLayout.VERTICAL, on the left for any other value. Every other item
 * keeps a zero offset.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/** Space (12dp) before the first item of a list, above it or left of it by the orientation. */
public class FirstItemTopDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public FirstItemTopDecoration(Context context, int orientation, RecyclerView.LayoutManager layoutManager) {
        // Density times 12, truncated: density 2.75 gives 33 px, density 1.5 gives 18.
        this.space = (int) (12 * context.getResources().getDisplayMetrics().density);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), so it gets no space either.
        if (parent.getChildAdapterPosition(view) != 0) return;
        if (orientation == LinearLayout.VERTICAL) {
            outRect.top = space;
        } else {
            outRect.left = space;
        }
    }
}
