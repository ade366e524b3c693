/*
 * Finds which child of a RecyclerView sits under the list's center line, and reports that child's
 * adapter position and its distance from the line. Every public query goes through findCenterView,
 * which picks an orientation helper from the layout manager's scroll direction and then measures
 * with a LayoutOrientationHelper. The helpers are cached in two fields and rebuilt whenever the
 * RecyclerView's layout manager instance changes.
 */
package com.jalralin.track.seekbar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;

public class CellSnapHelper {
    private RecyclerView recyclerView;
    @Nullable
    private LayoutOrientationHelper horizontalHelper;
    @Nullable
    private LayoutOrientationHelper verticalHelper;
    private final String TAG = "CellSnapHelper";

    public CellSnapHelper(RecyclerView recyclerView)  {
        this.recyclerView = recyclerView;
    }

    /**
     * Returns -1 in any of these cases: no layout manager, no adapter, a manager that cannot
     * provide scroll vectors, no items, or no child covering the center.
     */
    public int getSnapPosition() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        } else {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter == null) {
                return -1;
            } else if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return -1;
            } else if (layoutManager.getItemCount() == 0) {
                return -1;
            } else {
                View snapView = this.findCenterView(layoutManager);
                if (snapView == null) {
                    return -1;
                } else {
                    return layoutManager.getPosition(snapView);
                }
            }
        }
    }

    /**
     * Measures the distance from the center view's start (margin included) to the middle of the
     * list, using the horizontal helper. Example: list width 1080 and view start 400 give 540 -
     * 400 = 140. Returns 0 for a non-linear manager or when no child covers the center, so that
     * result matches a view starting exactly at the middle.
     */
    public int getDistanceToCenter() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        } else {
            View snapView = this.findCenterView(layoutManager);
            if (snapView == null) {
                return 0;
            } else {
                LayoutOrientationHelper orientationHelper = this.getHorizontalHelper(layoutManager);
                int viewMid = orientationHelper.getTotalSpace() / 2;
                int viewStart = orientationHelper.getViewStart(snapView);
                return viewMid - viewStart;
            }
        }
    }

    /**
     * Returns the signed offset of the center view's midpoint from the list's midpoint.
     * Integer.MIN_VALUE marks no result, which keeps real offsets such as 0 or -1 usable.
     */
    public int getCenterOffset() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return Integer.MIN_VALUE;
        } else {
            View snapView = this.findCenterView(layoutManager);
            if (snapView == null) {
                return Integer.MIN_VALUE;
            } else {
                return this.getViewOffsetFromCenter(snapView, this.getHorizontalHelper(layoutManager));
            }
        }
    }

    /**
     * Vertical scrolling is checked first, and a manager that scrolls neither way yields null.
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return this.findCenterViewIn(layoutManager, this.getVerticalHelper(layoutManager));
        } else {
            return layoutManager.canScrollHorizontally() ? this.findCenterViewIn(layoutManager, this.getHorizontalHelper(layoutManager)) : null;
        }
    }

    /**
     * Example: list width 1080, view start 500 and size 100 give 550 - 540 = 10, a view 10 px
     * right of center. A negative value means left of center.
     */
    private int getViewOffsetFromCenter(@NonNull View view, LayoutOrientationHelper helper) {
        int parentCenter = helper.getTotalSpace() / 2;
        int childCenter = helper.getViewStart(view) + helper.getViewSize(view) / 2;
        return childCenter - parentCenter;
    }

    @Nullable
    private View findCenterViewIn(RecyclerView.LayoutManager layoutManager, LayoutOrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            View closestChild = null;
            int center;
            // With clipToPadding the center is taken within the padded content area, so left
            // padding 100 and content width 880 give 100 + 440 = 540. Otherwise it is half the
            // full width.
            if (layoutManager.getClipToPadding()) {
                center = helper.getStartPadding() + helper.getContentSpace() / 2;
            } else {
                center = helper.getTotalSpace() / 2;
            }

            // Takes the first child in child order whose left and right edges enclose the center.
            // Both bounds are inclusive, so at an edge shared by two children the earlier one
            // wins.
            for(int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                if (child.getLeft() <= center && child.getRight() >= center) {
                    closestChild = child;
                    break;
                }
            }

            // A null result happens when the center falls in a gap between children or outside all
            // of them. Each caller turns it into its own no-result value.
            if (closestChild == null) {
                Logger.i(TAG, "Can not find the center view");
            }

            return closestChild;
        }
    }

    @NonNull
    private LayoutOrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Compares against the cached helper's layoutManager by identity, so a new manager
        // instance gets a fresh helper.
        if (this.verticalHelper == null || this.verticalHelper.layoutManager != layoutManager) {
            this.verticalHelper = LayoutOrientationHelper.createVerticalHelper(layoutManager);
        }

        return this.verticalHelper;
    }

    @NonNull
    private LayoutOrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (this.horizontalHelper == null || this.horizontalHelper.layoutManager != layoutManager) {
            this.horizontalHelper = LayoutOrientationHelper.createHorizontalHelper(layoutManager);
        }

        return this.horizontalHelper;
    }
}
