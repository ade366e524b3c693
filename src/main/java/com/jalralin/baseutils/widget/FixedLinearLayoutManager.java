package com.jalralin.baseutils.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;

/**
 * A LinearLayoutManager that survives a layout pass run against an adapter whose data changed
 * without a notify (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException): the
 * pass is dropped and logged, and the next one lays out the new data.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("FixedLinearLayoutManager", "onLayoutChildren failed", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False skips the pre-layout pass that predictive animations need, so each layout runs
        // once against the current data.
        return false;
    }
}
