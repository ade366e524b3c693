/*
 * Connects the track panel's views to the clip data source, the layout delegate and the touch
 * callbacks. Geometry queries such as track height, paddings and time-pixel conversion go to
 * ClipTimelineUtils. Clip lookups go to the TimelineClipProvider taken from the layout delegate.
 * The dispatch methods turn a row and column into the clip's index in that source and forward it
 * to the TrackTouchListener. The editing methods moveClip, finishSeekClip and applyTargetTimestamp
 * change clips in place and hold them against their neighbours before notifying listeners.
 * clipData is set only by setLayoutDelegate, so a non-null delegate is needed before any data
 * call.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.TwoTargetTimestampsUsException;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.LayoutDelegate;
import com.jalralin.track.SeekListener;
import com.jalralin.track.TrackDragListener;
import com.jalralin.track.TrackTouchListener;
import com.jalralin.track.TrackView;
import com.jalralin.track.utils.TrackUtils;
import com.jalralin.utils.MediaUtils;
import com.xplayer.fan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ClipTimelineUtils;
import unnamed.TimelineClipProvider;

public class TrackPanelAdapter {

    private final static String TAG = "TrackPanelCallback";

    private Context context;
    private TimelineClipProvider clipData;
    private TrackView trackPanel;
    private TrackDragListener denseLineListener;
    private LayoutDelegate layoutDelegate;
    /**
     * Lazily filled caches; a value of -1 means not yet computed.
     */
    private int maxScrollPerFrame = -1;
    private float minClipWidth = -1;
    private long frameDurationMs = -1;

    private SeekListener trackCallback;
    private TrackTouchListener clipCallback;
    /**
     * Quintic ease-out f(t) = (t - 1)^5 + 1, which rises fast and then flattens; f(0.5) = 0.96875.
     */
    private static final Interpolator decelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            float x = input - 1;
            return x * x * x * x * x + 1;
        }
    };
    /**
     * Quintic ease-in f(t) = t^5, which stays small early; f(0.5) = 0.03125.
     */
    private static final Interpolator accelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return input * input * input * input * input;
        }
    };

    /**
     * Read from resources on the first call and cached; later calls ignore the list passed in.
     */
    private int getMaxScrollPerFrame(RecyclerView outerRecyclerView) {
        if (maxScrollPerFrame == -1) {
            maxScrollPerFrame = outerRecyclerView.getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return maxScrollPerFrame;
    }

    public int getRowCount() {
        return clipData.getRowCount();
    }

    public int getRowSize(int row) {
        return clipData.getCellCount(row);
    }

    /**
     * Passed as the count argument when laying out or locating primary clips in fillBounds and
     * getRowPositions.
     */
    private int getRowStart(int row) {
        return clipData.getPrimaryCount(row);
    }

    /**
     * The matching count used when the cell or row falls back to secondary clips.
     */
    private int getRowEnd(int row) {
        return clipData.getSecondaryCount(row);
    }

    /**
     * Reads timestamps[0] as a row index and adds timestamps[1] to that row's length. For example,
     * {2, 500000} with row 2 of length 3000000 gives 3500000. Returns 0 while no panel is set.
     */
    long getCurrentTime() {
        long[] timestamps = getTrackTimes();
        return timestamps != null ? (timestamps[1] + clipData.getRowLength((int) timestamps[0])) : 0;
    }

    public long getMaxDuration() {
        return clipData.getDuration();
    }

    VideoClip getCurrentClip() {
        return clipData.getCurrentClip();
    }

    Typeface getTypeface(@Nullable RecyclerView.ViewHolder holder) {
        return layoutDelegate.getTypeface(holder);
    }

    Drawable getClipDrawable(@Nullable RecyclerView.ViewHolder holder, VideoClip clip) {
        return layoutDelegate.getIconDrawable(holder, clip);
    }

    /**
     * Null until setTrackPanel has supplied a panel.
     */
    private long[] getTrackTimes() {
        return trackPanel != null ? trackPanel.getTimestamps() : null;
    }

    float getLeftPadding() {
        return ClipTimelineUtils.getTinyGap();
    }

    float getRightPadding() {
        return ClipTimelineUtils.getNegativeOffset();
    }

    float getScrollableWidth() {
        return ClipTimelineUtils.getScreenHalfWidthOffset() - ClipTimelineUtils.getItemHeight();
    }

    float getMinX() {
        return ClipTimelineUtils.getItemHeight();
    }

    float getRowGap() {
        return ClipTimelineUtils.getThumbnailHeight();
    }

    /**
     * Computed as 42 dp on first use, and recomputed whenever the cached value is not positive.
     */
    float getMinClipWidth() {
        if (minClipWidth <= 0) {
            minClipWidth = MediaUtils.dpToPx(context, 42);
        }
        return minClipWidth;
    }

    /**
     * A quarter second, 250 ms, computed on first use.
     */
    long getFrameDurationMs() {
        if (frameDurationMs <= 0) {
            frameDurationMs = ((TimeUnit.SECONDS.toMillis(1) / 4));
        }
        return frameDurationMs;
    }

    float getLineSpacing() {
        return ClipTimelineUtils.getMargin();
    }

    /**
     * One row's height, frame width plus margin; ClipInfo divides y by it to find a row.
     */
    float getTrackHeight() {
        return ClipTimelineUtils.getFrameWidth() + ClipTimelineUtils.getMargin();
    }

    /**
     * Takes microseconds, as do the clip start and end times passed in by callers here.
     */
    float timeToPixel(long timeUs) {
        return ClipTimelineUtils.microsToPixels(timeUs);
    }

    long pixelToTime(float pixels) {
        return ClipTimelineUtils.pixelsToMicros(pixels);
    }

    /**
     * Lays out the primary clip at the cell with its primary neighbours, otherwise the secondary
     * clip with its secondary neighbours. outRect is untouched when the cell has neither.
     */
    public void fillBounds(Rect outRect, int row, int column) {
        VideoClip prevClip = clipData.getPrimaryClip(row, column - 1);
        VideoClip pivotClip = clipData.getPrimaryClip(row, column);
        VideoClip nextClip = clipData.getPrimaryClip(row, column + 1);
        VideoClip prevSubClip = clipData.getSecondaryClip(row, column - 1);
        VideoClip subClip = clipData.getSecondaryClip(row, column);
        VideoClip nextSubClip = clipData.getSecondaryClip(row, column + 1);
        long maxDuration = getMaxDuration();
        if (pivotClip != null) {
            ClipTimelineUtils.layoutClipWithNeighbors(prevClip, pivotClip, nextClip, outRect, column, getRowStart(row), maxDuration);
        } else if (subClip != null) {
            ClipTimelineUtils.layoutClipWithNeighbors(prevSubClip, subClip, nextSubClip, outRect, column, getRowEnd(row), maxDuration);
        }
    }

    /**
     * Uses the primary row when it has any clips, otherwise the secondary row, each paired with
     * its own count.
     */
    public float[] getRowPositions(int row, float rawX) {
        List<VideoClip> rowClips = clipData.getPrimaryRow(row);
        List<VideoClip> subClips = clipData.getSecondaryRow(row);
        return ClipTimelineUtils.locateClipAtPosition(context, rowClips != null && rowClips.size() > 0 ? rowClips : subClips,
                rawX, rowClips != null && rowClips.size() > 0 ? getRowStart(row) : getRowEnd(row), getMaxDuration());
    }

    /**
     * Keeps at most one clip per value of the clip's own row field: the first in list order that
     * spans currentTime (both ends inclusive) or starts less than the minimum duration after it.
     * Example: minimum 100000, time 1000000, a clip starting at 1050000 is taken. Rows with no
     * such clip are left out.
     */
    private List<VideoClip> getClipsAtTime(long currentTime) {
        Map<Integer, VideoClip> caches = new ArrayMap<>();
        for (int i = 0; i < clipData.getRowCount(); i++) {
            List<VideoClip> childList = clipData.getPrimaryRow(i);
            if (childList != null && childList.size() > 0) {
                for (VideoClip item : childList) {
                    if (item != null && !caches.containsKey(item.row)) {
                        if (currentTime >= item.getStartTime() && currentTime <= item.getEndTime()) {
                            caches.put(item.row, item);
                        } else if (item.getStartTime() > currentTime && (item.getStartTime() - currentTime) < ClipTimelineUtils.getMinDuration()) {
                            caches.put(item.row, item);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(caches.values());
    }

    /**
     * Touching counts as overlap: leftTime equal to the previous clip's end, or rightTime equal to
     * the next clip's start, returns true.
     */
    boolean hasOverlap(long leftTime, long rightTime, int row, int column) {
        VideoClip prevClip = getClip(row, column - 1);
        VideoClip nextClip = getClip(row, column + 1);
        return (prevClip != null && leftTime <= prevClip.getEndTime()) || (nextClip != null && rightTime >= nextClip.getStartTime());
    }

    /**
     * Returns the slot in the row where the range leftTime to rightTime fits, or -1 if it runs
     * into a clip; an empty or missing row gives 0. The scan takes clips in list order as
     * start-time order and skips except. Once except has been passed, the result drops by one so
     * it indexes the list without it. Touching a neighbour is allowed. Example: A spans 0 to 10
     * and B 20 to 30; range 12 to 20 gives 1, and range 12 to 25 gives -1.
     */
    int getInsertIndex(int row, long leftTime, long rightTime, VideoClip except) {
        List<VideoClip> clips = clipData.getPrimaryRow(row);
        int index = 0;
        boolean hasTargetIndex = false;
        if (clips != null && clips.size() > 0) {
            for (int i = 0; i < clips.size(); i++, index++) {
                VideoClip item = clips.get(i);
                if (item == except) {
                    hasTargetIndex = true;
                    continue;
                }
                if (leftTime < item.getStartTime()) {
                    if (rightTime <= item.getStartTime()) {
                        return i - (hasTargetIndex ? 1 : 0);
                    } else {
                        return -1;
                    }
                } else if (leftTime < item.getEndTime()) {
                    return -1;
                }
            }
            return index - (hasTargetIndex ? 1 : 0);
        } else {
            return index;
        }
    }

    VideoClip getClip(int row, int column) {
        return clipData.getPrimaryClip(row, column);
    }

    /* package */
    VideoClip getClipAtPosition(int row, float x) {
        float pixels = x - ClipTimelineUtils.getHalfScreenWidth();
        float finalPivotTimeUs = (float) getCurrentTime() + ClipTimelineUtils.pixelsToMicros(pixels);
        List<VideoClip> childList = clipData.getPrimaryRow(row);
        if (childList != null) {
            for (int i = 0; i < childList.size(); i++) {
                VideoClip item = childList.get(i);
                if (finalPivotTimeUs >= item.getStartTime() && finalPivotTimeUs <= item.getEndTime()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Per-frame auto-scroll step. The drag distance as a fraction of itemWidth, capped at 1, is
     * eased out and scaled by the maximum scroll per frame. That result is multiplied by an
     * ease-in of hold time, capped at 2000 ms. Example: maximum 20, delta 50, itemWidth 100 gives
     * 19.375; at 1000 ms the factor is 0.03125, so 0.6 truncates to 0 and the fallback returns 1.
     * At 2000 ms the step is 19.
     */
    int getScrollDelta(RecyclerView outerRecyclerView, float itemWidth, float deltaXOrY, int scrollDy, long disTimeMs) {
        final float maxDragScroll = getMaxScrollPerFrame(outerRecyclerView);
        // 计算X对应的滑动距离
        final float maxDragScrollX = maxDragScroll;
        final int dragDirX = (int) Math.signum(deltaXOrY);
        final float horizontalDragFraction = Math.min(1f, 1f * Math.abs(deltaXOrY) / itemWidth);
        float scrollX = dragDirX * maxDragScrollX * decelerateInterpolator.getInterpolation(horizontalDragFraction);
        // 根据时间因子校准滑动距离
        float timeFactor = disTimeMs <= 2000 ? (disTimeMs / 2000f) : 1f;
        int dx = (int) (scrollX * accelerateInterpolator.getInterpolation(timeFactor));
        // 当滑动距离为0时,备用选项
        if (dx == 0) return deltaXOrY > 0 ? 1 : -1;
        return dx;
    }

    ViewGroup getContainer() {
        return trackPanel != null ? trackPanel.getContainer() : null;
    }

    RecyclerView getRecyclerView() {
        return trackPanel != null ? trackPanel.getRecyclerView() : null;
    }

    public float getTrackOffset() {
        return trackPanel != null ? trackPanel.getZoomFactor() : 0;
    }

    void setDenseLine(AbstractDenseLine denseLine) {
        if (trackPanel != null) {
            trackPanel.addLine(denseLine);
        }
    }

    void setDragListener(TrackDragListener listener) {
        if (trackPanel != null) {
            trackPanel.setListener(listener);
        }
    }

    /**
     * Only the first non-null delegate is kept and later calls are ignored; clipData comes from
     * that delegate.
     */
    void setLayoutDelegate(LayoutDelegate layoutDelegate) {
        if (layoutDelegate != null && this.layoutDelegate == null) {
            this.layoutDelegate = layoutDelegate;
            this.clipData = layoutDelegate.getDataSource();
        }
    }

    void setTrackCallback(SeekListener trackCallback) {
        this.trackCallback = trackCallback;
    }

    void setTrackPanel(TrackView trackView) {
        this.trackPanel = trackView;
    }

    void setClipCallback(TrackTouchListener clipCallback) {
        this.clipCallback = clipCallback;
    }

    /**
     * Needs a delegate already set, since the listener is registered on it directly.
     */
    void addDataSetChangedCallback(VideoEditListener callback) {
        layoutDelegate.addListener(callback);
        Logger.log("TrackPanelCallback", "setOnDataSetChangedCallback register callback");
    }

    void removeDataSetChangedCallback(VideoEditListener callback) {
        if (callback != null) {
            layoutDelegate.removeListener(callback);
            Logger.log("TrackPanelCallback", "setOnDataSetChangedCallback unregister callback");
        }
    }

    /**
     * Reports the clips under the current time, at most one per row, to the touch listener.
     */
    public void notifyClipsChanged(View view) {
        if (clipCallback != null) {
            long currentTime = getCurrentTime();
            List<VideoClip> result = getClipsAtTime(currentTime);
            clipCallback.onClipsReorder(view, result, currentTime);
        }
    }

    public void onClipViewRemoved(View view) {
        if (clipCallback != null) {
            clipCallback.onItemRelease(view);
        }
    }

    public void onViewAction(View view, TrackItemInfo layoutInfo) {
        if (clipCallback != null) {
            clipCallback.onLayoutChanged(view, layoutInfo);
        }
    }

    public void onViewTimeChanged(View view, long disTimeMs) {
        if (clipCallback != null) {
            clipCallback.onTimeChanged(view, disTimeMs);
        }
    }

    /**
     * Like every dispatch method below, resolves the cell to its clip and that clip's index in the
     * data source, and does nothing when the cell is empty or no touch listener is set.
     */
    void dispatchTouchWithTime(View view, MotionEvent event, int row, int column, long disTimeMs) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onTouchMove(view, event, position, disTimeMs);
        }
    }

    void onViewDrag(View view) {
        if (clipCallback != null) {
            clipCallback.onItemClick(view);
        }
    }

    void dispatchTouch(View view, MotionEvent event, int row, int column) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onTouchDown(view, event, position);
        }
    }

    void dispatchTouchUp(View view, MotionEvent event, int row, int column) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onTouchUp(view, event, position);
        }
    }

    void dispatchSelect(View view, int row, int column, boolean enabled) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onItemEnabled(view, position, enabled);
        }
    }

    /**
     * Reports a tentative edge time without changing the clip. The pixel distance becomes a time
     * offset; the left edge is floored at 0 and the right edge at the clip's start. Example: start
     * 1000000 and an offset of -1500000 on the left gives 0.
     */
    void dispatchSeekClip(View view, int row, int column, float distance, boolean leftDirection) {
        VideoClip clip = getClip(row, column);
        if (clip != null && clipCallback != null) {
            int position = getClipPosition(clip);
            long offset = pixelToTime(distance);
            if (leftDirection) {
                clipCallback.onItemSeek(view, position, Math.max(0, clip.startTime + offset));
            } else {
                clipCallback.onItemSeek(view, position, Math.max(clip.startTime, clip.getEndTime() + offset));
            }
        } else {
            Logger.log(TAG, "seeking clip changed failed, content=" + clip);
        }
    }

    /**
     * Unlike dispatchSeekClip, this resizes the clip itself, then notifies and returns the new
     * edge time. Returns -1, leaving the clip unchanged, when the cell is empty or no touch
     * listener is set.
     */
    long finishSeekClip(View view, int row, int column, float distance, boolean leftDirection) {
        VideoClip clip = getClip(row, column);
        if (clip != null && clipCallback != null) {
            int position = getClipPosition(clip);
            if (leftDirection) {
                ClipTimelineUtils.resizeClipStart(clip, distance);
            } else {
                ClipTimelineUtils.resizeClipEnd(clip, distance);
            }
            clipCallback.onItemUpdated(view, position, leftDirection);
            return leftDirection ? clip.getStartTime() : clip.getEndTime();
        }

        Logger.log(TAG, "seek clip finished failed, content=" + clip);
        return -1;
    }

    void dispatchMove(View view, int row, int column, float mMovedDistanceX, float startX, boolean leftDirection) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onItemScrollEnd(view, mMovedDistanceX, startX, position, leftDirection);
        }
    }

    void dispatchDrag(View view, int row, int column, float newX, float newY) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onItemScroll(view, newX, newY, position);
        }
    }

    void dispatchClick(View view, int row, int column) {
        VideoClip clip = getClip(row, column);
        if (clipCallback != null && clip != null) {
            int position = getClipPosition(clip);
            clipCallback.onItemSelect(view, position);
        }
    }

    /**
     * Order: shift the clip's time by offsetX, exchange cells if the row or column changed, hold
     * the clip between its neighbours, then notify. The neighbour lookup uses clip.row and
     * clip.column as they stand after the exchange. notifyClipMoved runs even when no clip was
     * found.
     */
    void moveClip(View view, int fromRow, int fromColumn, int toRow, int toColumn, float offsetX, float startX) {
        VideoClip clip = clipData.getPrimaryClip(fromRow, fromColumn);
        if (clip != null) {
            ClipTimelineUtils.moveClip(clip, offsetX);
        }
        if (fromRow != toRow || fromColumn != toColumn) {
            clipData.exchangeClip(fromRow, fromColumn, toRow, toColumn);
        }
// 左右边界限定修正
        if (clip != null) {
            VideoClip prevClip = clipData.getPrimaryClip(clip.row, clip.column - 1);
            VideoClip nextClip = clipData.getPrimaryClip(clip.row, clip.column + 1);
            ClipTimelineUtils.clampClipToNeighbors(prevClip, clip, nextClip);
        }
        clipData.notifyClipMoved(clip, fromRow, fromColumn, toRow, toColumn);
        if (clipCallback != null && clip != null) {
            clipCallback.onClipUpdate(view, clip, fromRow, fromColumn, toRow, toColumn);
        }
    }

    /**
     * index picks one of the four range times from the panel. Indices 0 and 1 set the clip's
     * start, held after the previous clip's end; 2 and 3 set its end, held before the next clip's
     * start. Other indices change nothing. Throws when the cell is empty and returns early when
     * the panel does not give exactly four values.
     */
    void applyTargetTimestamp(int row, int column, int index) {
        VideoClip prevClip = clipData.getPrimaryClip(row, column - 1);
        VideoClip currentClipItem = clipData.getPrimaryClip(row, column);
        VideoClip nextClip = clipData.getPrimaryClip(row, column + 1);

        if (currentClipItem == null) {
            Logger.log(TAG, "currentClipItem=" + currentClipItem + ", content=null");
            throw new IllegalStateException("currentClipItem=" + currentClipItem + ", content=null");
        }

        int absoluteIndex = getClipPosition(currentClipItem);
        long[] targetTimestampsUs = trackPanel.getRangeTimes(absoluteIndex);
        if (targetTimestampsUs == null || targetTimestampsUs.length != 4) {
            TwoTargetTimestampsUsException exception = new TwoTargetTimestampsUsException("targetTimestampsUs is null");
            return;
        }

        if (index == 0) {
            clampEndTime(index, currentClipItem, prevClip, targetTimestampsUs[0]);
        }
        if (index == 1) {
            clampEndTime(index, currentClipItem, prevClip, targetTimestampsUs[1]);
        }
        if (index == 2) {
            clampStartTime(index, currentClipItem, nextClip, targetTimestampsUs[2]);
        }
        if (index == 3) {
            clampStartTime(index, currentClipItem, nextClip, targetTimestampsUs[3]);
        }
    }

    /**
     * Sets the clip's end to clampedTimeUs, pulled back to the next clip's start when it reaches
     * or passes it. Example: next starts at 5000000 and the request is 5200000, so the end becomes
     * 5000000 and overlapped is true.
     */
    private void clampStartTime(int index, VideoClip currentClipItem, VideoClip nextClip, long clampedTimeUs) {
        boolean overlapped = false;
        if (nextClip != null && clampedTimeUs >= nextClip.getStartTime()) {
            overlapped = true;
            clampedTimeUs = nextClip.getStartTime();
        }
        if (currentClipItem != null) {
            ClipTimelineUtils.trimClipEnd(currentClipItem, clampedTimeUs);
        }
        if (trackCallback != null) {
            trackCallback.onSeek(index, clampedTimeUs, overlapped);
        }
    }

    /**
     * Sets the clip's start, pushed forward to the previous clip's end when the request is at or
     * before it; the seek listener learns whether that happened.
     */
    private void clampEndTime(int index, VideoClip currentClipItem, VideoClip previousClipItem, long clampedTimeUs) {
        boolean overlapped = false;
        if (previousClipItem != null && clampedTimeUs <= previousClipItem.getEndTime()) {
            overlapped = true;
            // 校准开始时间
            clampedTimeUs = previousClipItem.getEndTime();
        }
        if (currentClipItem != null) {
            ClipTimelineUtils.trimClipStart(currentClipItem, clampedTimeUs);
        }
        if (trackCallback != null) {
            trackCallback.onSeek(index, clampedTimeUs, overlapped);
        }
    }

    /**
     * Uses a default layout from TrackUtils when no delegate is set.
     */
    SliderParams getTrackLayout() {
        return layoutDelegate == null ? TrackUtils.createDefaultLayout(context) : layoutDelegate.createLayoutConfig();
    }

    /**
     * Index of the clip in the data source; this is the position every touch callback receives.
     */
    private int getClipPosition(VideoClip clip) {
        return clipData.indexInSource(clip);
    }

    TrackPanelAdapter(Context context, TrackDragListener denseLineListener, LayoutDelegate layoutDelegate) {
        this.context = context;
        this.denseLineListener = denseLineListener;
        setLayoutDelegate(layoutDelegate);
    }

    public XBaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return layoutDelegate.createViewHolder(parent, viewType);
    }

    /**
     * A primary clip is bound fully, otherwise a secondary clip only resets the holder; the holder
     * is untouched when the cell has neither.
     */
    public void bindViewHolder(XBaseViewHolder holder, int row, int column) {

        VideoClip pivotClip = clipData.getPrimaryClip(row, column);
        VideoClip subClip = clipData.getSecondaryClip(row, column);
        if (pivotClip != null) {
            bindClipHolder(holder, pivotClip);
        } else if (subClip != null) {
            bindSubClipHolder(holder, subClip);
        }
    }

    private void bindClipHolder(XBaseViewHolder holder, VideoClip clip) {
        layoutDelegate.bindViewHolder(denseLineListener, holder, clip);
    }

    private void bindSubClipHolder(XBaseViewHolder holder, VideoClip clip) {
        layoutDelegate.resetViewHolder(holder, clip);
    }

    public int getDefaultOffset(int maxRow, int maxColumn) {
        return 0;
    }

    /**
     * Releases the delegate, passes null to the panel for the dense line and drag listener, and
     * enables motion-event splitting on the container when there is one.
     */
    public void reset() {
        layoutDelegate.release();
        setDenseLine(null);
        setDragListener(null);
        if (getContainer() != null) {
            getContainer().setMotionEventSplittingEnabled(true);
        }
    }
}
