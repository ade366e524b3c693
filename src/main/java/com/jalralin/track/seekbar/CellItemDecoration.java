/*
 * Pads the first item on the left and the last item on the right by about half the screen width,
 * so the ends of the list can scroll to the middle of the screen.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CellItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public CellItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter there is no item count, so no padding is added.
        if (adapter == null) {
            return;
        }
        if ((position == 0)) {
            outRect.left = CellItemHelper.getHalfScreenWidth(context);
        }

        // A single item is both first and last and gets both paddings.
        if (position == (adapter.getItemCount() - 1)) {
            outRect.right = CellItemHelper.getScreenHalfWidth(context);
        }
    }
}
