package com.welrolin.screenrecorder.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.widget.HeaderFooterAdapter;

/**
 * Equal gaps around and between the cells of a grid: with n columns there are n + 1 gaps across.
 * The adapter's header and footer rows span the grid and get no gap.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;
    private final HeaderFooterAdapter<?, ?, ?, ?> adapter;

    /**
     * spanCount must be at least 1: it is a divisor for every cell.
     */
    public GridSpacingItemDecoration(int spacing, int spanCount, HeaderFooterAdapter<?, ?, ?, ?> adapter) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // With a header, cells start at adapter position 1; index counts cells from 0 so the
        // column and first-row tests ignore the header.
        int index = adapter.getHeader() != null ? position - 1 : position;
        int column = index % spanCount;
        // E.g. spacing 30, 3 columns: left/right are 30/10, 20/20, 10/30, so every gap across is
        // 30 and each cell gives up the same 40.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top gap; each row's bottom gap is the gap below it.
        outRect.top = index < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
