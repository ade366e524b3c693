/*
 * Builds one GridItemView child for each ItemSnapshot and places it within the display rectangle
 * by the snapshot's fractional bounds. setDisplayRect has to come before setGridItemRegion,
 * because layoutItems creates nothing while that rectangle is empty. Taps on a child reach
 * OnItemClickListener with the child's index, which matches its snapshot's position because
 * children are cleared and added in list order.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GridViewGroup extends SquareRelativeLayout {
    private OnItemClickListener onItemClickListener;
    private Rect mDisplayRect = new Rect();
    private ArrayList<ItemSnapshot> mGridItems = new ArrayList<ItemSnapshot>();

    /**
     * Maps a tapped child to its position through indexOfChild; children that are not GridItemView
     * are ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null && v instanceof GridItemView) {
                int index = indexOfChild(v);
                onItemClickListener.onItemClick(v, index);
            }
        }
    };

    public GridViewGroup(Context context) {
        super(context);

    }

    public GridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplayRect(Rect rect) {
        mDisplayRect.set(rect);
        Logger.log("GridViewGroup", "mDisplayRect=" + mDisplayRect.toString());
    }

    public void setGridItemRegion(List<ItemSnapshot> ret) {
        // A null or empty list is ignored and the current children stay as they are.
        if (ret != null && ret.size() > 0) {
            mGridItems.clear();
            mGridItems.addAll(ret);
            removeAllViews();
            layoutItems();
        }
    }

    public void refreshRegions() {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof GridItemView) {
                ((GridItemView) view).setGridItemRegion(mGridItems.get(index));
            }
        }
    }

    /**
     * Attaches the click listener to every child, or removes it when no item listener is set.
     */
    private void updateClickListeners() {
        // Children created later get their listener when layoutItems calls this again.
        boolean resetListener = this.onItemClickListener != null;

        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);

            if (resetListener) {
                view.setOnClickListener(clickListener);
            } else {
                view.setOnClickListener(null);
            }
        }
    }

    private void layoutItems() {
        int width = mDisplayRect.width();
        int height = mDisplayRect.height();
        if (mGridItems.size() == 0 || width == 0 || height == 0) {
            return;
        }

        for (ItemSnapshot item : mGridItems) {

            RectF itemRegion = item.getBounds();
            // Bounds are fractions of the display size: with a 1000x1000 rectangle, a region at
            // left 0.5, top 0, width 0.5 and height 0.5 becomes a 500x500 child placed with
            // margins (500, 0).
            int itemWidth = Math.round(width * itemRegion.width());
            int itemHeight = Math.round(height * itemRegion.height());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            int x = (int) (width * itemRegion.left);
            int y = (int) (height * itemRegion.top);
            layoutParams.setMargins(x, y, 0, 0);

            GridItemView gridItemView = new GridItemView(getContext());
            int offset = DimensionUtils.dpToPx(getContext(), 1);
            {
                gridItemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Insets the clip by 1dp on every side, so neighbouring cells show a thin gap.
                gridItemView.setClipBoundRect(
                        new Rect(offset, offset, itemWidth - offset, itemHeight - offset));
            }
            addView(gridItemView, layoutParams);
        }

        updateClickListeners();
        // Listeners and regions are applied only after all children are added, so each child gets
        // its snapshot by index.
        refreshRegions();
    }

    public void setOnGridItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; passing null detaches the click handler from every child.
        this.onItemClickListener = listener;
        updateClickListeners();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
