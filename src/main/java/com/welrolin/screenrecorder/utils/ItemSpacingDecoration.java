/*
 * Adds bottom spacing under the final item of a list, 12dp plus a further 56dp when the app's live
 * flag is on. It does so only when the adapter holds more items than were visible when the
 * decoration was built.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class ItemSpacingDecoration extends DividerItemDecoration {

    private LinearLayoutManager layoutManager;

    private int[] visibleRange = new int[2];
    private int visibleCount;
    private int spanCount = 1;
    private int padding;
    private int extraBottom;

    public ItemSpacingDecoration(Context context, int orientation, LinearLayoutManager layoutManager) {

        super(context, orientation);

        this.layoutManager = layoutManager;

        // visibleCount is captured once here and never refreshed. Before the first layout, both
        // calls return RecyclerView.NO_POSITION (-1), which gives visibleCount 1.
        visibleRange[0] = this.layoutManager.findFirstVisibleItemPosition();
        visibleRange[1] = this.layoutManager.findLastVisibleItemPosition();
        visibleCount = visibleRange[1] - visibleRange[0] + 1;

        padding = DisplayUtils.dpToPx(context, 12.0F);

        if (ScreenRecorderApp.getInstance().isLiveEnabled()) {
            extraBottom = DisplayUtils.dpToPx(context, 56.0F);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // With spanCount 1, rowStartIndex always ends at total - 1. For total 10 and visibleCount
        // 6, positions 0 to 8 return early and position 9 gets the bottom offset; with total 5, no
        // item does. The parent's adapter must be non-null.
        int position = parent.getChildLayoutPosition(view);
        int column = position % spanCount;

        int total = parent.getAdapter().getItemCount();
        int partialRowCount = total % spanCount;
        int rowStartIndex = total - partialRowCount;
        if (rowStartIndex == total)
            rowStartIndex -= spanCount;

        if (position < spanCount || position < rowStartIndex
                || total <= visibleCount) {
            // only the last row gets bottom spacing, and only when the list exceeds the visible items
            return;
        }

        outRect.bottom = padding + extraBottom;
    }
}
