/*
 * Gives CellSnapHelper one set of measurements that works for either scroll axis. Each factory
 * returns an anonymous subclass that answers padding, child start, child size, total space and
 * content space from the layout manager, one along x and one along y. Since the constructor is
 * private, these two factories are the only way to create a helper. The layout manager is kept in
 * a field so a caller can tell whether a cached helper still belongs to its current manager.
 */
package com.jalralin.track.seekbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutOrientationHelper {
    final Rect tempRect;
    protected final RecyclerView.LayoutManager layoutManager;
    private int cachedOffset;

    private LayoutOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        cachedOffset = Integer.MIN_VALUE;
        tempRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public static LayoutOrientationHelper createHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        return new LayoutOrientationHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingLeft();
            }

            @Override
            public int getViewStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
                // The start includes decorations and the child's margin: decorated left 120 with
                // left margin 8 gives 112.
                return this.layoutManager.getDecoratedLeft(view) - lp.leftMargin;
            }

            @Override
            public int getViewSize(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
                // The size covers decorations plus both margins: decorated width 100 with margins
                // 8 and 8 gives 116.
                return this.layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                return this.layoutManager.getWidth();
            }

            @Override
            public int getContentSpace() {
                // This is the space left after both paddings: width 1080 with paddings 40 and 40
                // gives 1000.
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft() - this.layoutManager.getPaddingRight();
            }
        };
    }

    public static LayoutOrientationHelper createVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Follows the same rules as the horizontal helper, measured along y with top and bottom
        // margins and padding.
        return new LayoutOrientationHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return this.layoutManager.getPaddingTop();
            }

            @Override
            public int getViewStart(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
                return this.layoutManager.getDecoratedTop(view) - lp.topMargin;
            }

            @Override
            public int getViewSize(View view) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)view.getLayoutParams();
                return this.layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                return this.layoutManager.getHeight();
            }

            @Override
            public int getContentSpace() {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingTop() - this.layoutManager.getPaddingBottom();
            }
        };
    }

    public abstract int getStartPadding();

    public abstract int getViewStart(View view);

    public abstract int getViewSize(View view);

    public abstract int getTotalSpace();

    public abstract int getContentSpace();
}
