/*
 * Resolves a touch point on the outer track list into the clip, row, column and screen rectangles
 * under it, then records the free space on each side of that clip. The constructor clamps the
 * point and looks up the outer holder there. If that holder carries a nested line list, it finds
 * the inner holder and asks TrackUtils for the line rect; otherwise locateInTrack works the row
 * out from y alone. Both paths then feed updateDrawBounds and updateNeighbors, which read paddings
 * and time-to-pixel conversion from the adapter. isValid and isComplete report which of these
 * fields ended up filled.
 */
package com.jalralin.track.layouts;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.utils.TrackUtils;
import com.welrolin.screenrecorder.R;

import unnamed.ClipTimelineUtils;
import unnamed.TimelineItemViews;

/**
 * Mutable result of one hit test with public fields; whatever the point did not hit keeps its
 * default of -1 or null.
 */
class ClipInfo {
    public VideoClip clipItem;
    /**
     * Holder in the outer list under the point; its item view hosts the nested line list.
     */
    public RecyclerView.ViewHolder anchorHolder;
    /**
     * Holder in the nested list, found with the point shifted into the anchor item's coordinates
     * by subtracting its left and top.
     */
    public RecyclerView.ViewHolder targetHolder;

    /**
     * Track index: the anchor's layout position on the nested path, or the arithmetic result of
     * locateInTrack on the fallback path.
     */
    public int row = -1;
    /**
     * Index within the row; -1 when no inner holder or clip is under the point.
     */
    public int column = -1;
    /**
     * Layout position of the anchor in the outer list; stays -1 on the fallback path.
     */
    public int position = -1;
    public RectF lineBounds;
    public RectF itemBounds;
    /**
     * Rect that is drawn: lineBounds when present, otherwise itemBounds shrunk vertically, each
     * moved down by the right padding when reversed.
     */
    public RectF drawBounds;

    public RecyclerView recyclerView;
    public TrackColors colors = new TrackColors();
    /**
     * Read by updateDrawBounds for the vertical shift and by updateNeighbors for the right limit.
     */
    public boolean reversed;

    /**
     * Pixel positions along the timeline, filled by updateNeighbors; leftGap and rightGap are the
     * free space before and after the clip.
     */
    public float prevEndX = 0;
    public float nextStartX = 0;
    public float startX = 0;
    public float endX = 0;
    public float leftGap = 0, rightGap = 0;

    ClipInfo(RecyclerView outerRecyclerView, TrackPanelAdapter adapter, float x, float y, boolean reversed) {
        final float margin = ClipTimelineUtils.getMargin();
        // Keeps x in [0, width] and y in [margin, height - margin] so both lookups stay inside the
        // list; for example, width 1000 and x -20 gives x 0.
        x = Math.max(0, Math.min(x, outerRecyclerView.getWidth()));
        y = Math.max(margin, Math.min(y, outerRecyclerView.getHeight() - margin));
        // 方向
        this.reversed = reversed;
        // 获取锚点
        anchorHolder = TrackUtils.findViewHolderAt(outerRecyclerView, x, y);
        // Null when there is no anchor or its item view has no nested line list; either case takes
        // the fallback path.
        recyclerView = findRecyclerView(anchorHolder);
        // 如果找到的是空白项
        if (anchorHolder == null || recyclerView == null) {
            // 定位
            locateInTrack(outerRecyclerView, adapter, x, y);
        } else {
            // 内嵌recyclerView
            targetHolder = TrackUtils.findViewHolderAt(recyclerView, x - anchorHolder.itemView.getLeft(), y - anchorHolder.itemView.getTop());

            // 行数
            row = getRowIndex(outerRecyclerView);
            // 列数
            column = (targetHolder != null ? targetHolder.getLayoutPosition() : -1);
            // 位置
            position = anchorHolder.getLayoutPosition();

            itemBounds = toRectF(anchorHolder.itemView);
            if (targetHolder != null) {
                // Only computed when an inner holder exists, so lineBounds stays null otherwise
                // and isValid returns false.
                lineBounds = TrackUtils.calculateLineItemRect(adapter, recyclerView, targetHolder, row, column);
            }
            if (lineBounds != null && itemBounds != null) {
                // Moves the line rect down by the anchor's top, the same shift that was subtracted
                // when looking up targetHolder.
                lineBounds.offset(0, itemBounds.top);
            }
        }

        // Created once here; updateDrawBounds only sets it, so it stays empty when neither bounds
        // rect exists.
        drawBounds = new RectF();

        // The fallback path may already have found the clip by time; otherwise look it up by row
        // and column, and use a fixed semi-transparent colour when there is still no clip.
        if (clipItem == null) {
            clipItem = adapter.getClip(row, column);
            colors.setColor(clipItem != null ? TimelineItemViews.getItemColor(clipItem) : Color.parseColor("#80FD3A81"));
        }
        // Order matters: drawBounds needs the bounds chosen above, and the neighbour pass needs
        // clipItem.
        updateDrawBounds(adapter);
        updateNeighbors(adapter, false);
    }

    /**
     * Example: itemBounds from top 100 to bottom 200, line spacing 10, not reversed gives
     * drawBounds from 105 to 195.
     */
    private void updateDrawBounds(TrackPanelAdapter adapter) {
        float offset = reversed ? adapter.getRightPadding() : 0;
        if (lineBounds != null) {
            drawBounds.set(lineBounds);
            drawBounds.offset(0, offset);
        } else if (itemBounds != null) {
            drawBounds.set(itemBounds);
            drawBounds.inset(0, adapter.getLineSpacing() / 2);
            drawBounds.offset(0, offset);
        }
    }

    /**
     * True only when the nested path found both holders and a line rect, and a clip was found for
     * the cell.
     */
    boolean isValid() {
        return clipItem != null && row != -1 && column != -1 && targetHolder != null && lineBounds != null;
    }

    boolean isComplete() {
        return anchorHolder != null && recyclerView != null && itemBounds != null;
    }

    /**
     * Removes every scroll listener on the nested list, including ones not added through this
     * object.
     */
    void clearScrollListeners() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    /**
     * With clear true, neighbours are ignored, so prevEndX is 0 and nextStartX is the right limit.
     * When clipItem is null the fields keep their previous values. Example: previous clip ends at
     * 200 px, clip spans 260 to 400, next starts at 450, giving leftGap 60 and rightGap 50.
     */
    void updateNeighbors(TrackPanelAdapter adapter, boolean clear) {
        if (clipItem != null) {
            VideoClip prev = clear ? null : adapter.getClip(row, column - 1), next
                    = clear ? null : adapter.getClip(row, column + 1);
            prevEndX = (prev != null ? adapter.timeToPixel(prev.getEndTime()) : 0);
            // With no next clip, the limit is the end of the whole timeline plus trailing room:
            // the clip's own width when reversed, otherwise the scrollable width.
            nextStartX = next == null ? adapter.timeToPixel(adapter.getMaxDuration()) + (reversed
                    ? ClipTimelineUtils.getClipWidth(clipItem) : adapter.getScrollableWidth()) : adapter.timeToPixel(next.getStartTime());
            startX = adapter.timeToPixel(clipItem.getStartTime());
            endX = adapter.timeToPixel(clipItem.getEndTime());
            leftGap = startX - prevEndX;
            rightGap = nextStartX - endX;
        }
    }

    /**
     * A LinearLayoutManager reports its own setting, a FixedGridLayoutManager always counts as
     * reversed, and any other manager counts as not reversed.
     */
    private boolean isReverseLayout(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getReverseLayout();
        }
        return manager instanceof FixedGridLayoutManager;
    }

    /**
     * Derives the row arithmetically when no nested list sits under the point. The row bounds are
     * counted the same way as the row, up from the bottom when reversed. Example: height 600,
     * track height 100, reversed, y = 130 gives reverseY 470, row 4, bounds top 100 and bottom
     * 200. Column is set only when a clip covers x.
     */
    private void locateInTrack(RecyclerView outerRecyclerView, TrackPanelAdapter adapter, float x, float y) {
        RecyclerView.LayoutManager manager = outerRecyclerView.getLayoutManager();
        float trackHeightWithOffset = adapter.getTrackHeight();
        boolean reverseLayout = isReverseLayout(manager);
        float reverseY = reverseIfNeeded(outerRecyclerView.getHeight(), y, reverseLayout);
        row = (int) (reverseY / trackHeightWithOffset);
        float top = reverseLayout ? outerRecyclerView.getHeight() - (row + 1) * trackHeightWithOffset
                : row * trackHeightWithOffset;
        itemBounds = new RectF(0, top, outerRecyclerView.getWidth(), top + trackHeightWithOffset);
        // The clip is found by time under x rather than by view lookup, so the column comes from
        // the clip's own field.
        clipItem = adapter.getClipAtPosition(row, x);
        if (clipItem != null) {
            column = clipItem.column;
        }
        Logger.log("AnchorInfo", "mTrackItemViewBounds=" + itemBounds
                + ", y=" + y + ", trackHeightWithOffset=" + trackHeightWithOffset
                + ", mRow=" + row + ", reverseY=" + reverseY
                + ", targetRow=" + (y / trackHeightWithOffset));
    }

    private float reverseIfNeeded(float outerHeight, float y, boolean reverse) {
        return reverse ? outerHeight - y : y;
    }

    private boolean isReverseAdapter(RecyclerView recyclerView) {
        return false;
    }

    /**
     * In the counted-from-end branch, row 0 is the last outer item; for example, 5 items and
     * layout position 1 give row 3, and a missing adapter gives -1.
     */
    private int getRowIndex(RecyclerView outerRecyclerView) {
        if (isReverseAdapter(outerRecyclerView)) {
            RecyclerView.Adapter adapter = outerRecyclerView.getAdapter();
            return adapter == null ? -1 : (adapter.getItemCount() - 1) - anchorHolder.getLayoutPosition();
        } else {
            return anchorHolder.getLayoutPosition();
        }
    }

    /**
     * Null for a null holder or when its item view has no child with that id.
     */
    private RecyclerView findRecyclerView(RecyclerView.ViewHolder holder) {
        return holder != null ? ((RecyclerView) holder.itemView.findViewById(R.id.recycler_line_list)) : null;
    }

    private RectF toRectF(View view) {
        if (view != null) {
            return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("row=").append(row);
        buffer.append(", column=").append(column);
        buffer.append(", position=").append(position);
        return buffer.toString();
    }
}
