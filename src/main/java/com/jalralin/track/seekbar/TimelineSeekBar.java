/*
 * A horizontal RecyclerView that shows clip thumbnail cells and turns the cell under the centre
 * line into a clip index plus offset for registered listeners. CellSourceProvider builds the
 * cells, and reloadTimeline pushes them to SeekBarAdapter whenever a clip change is reported. A
 * scroll listener asks CellSnapHelper for the centred cell and dispatches drag start, move and
 * stop through TimelineListenerList. An optional ExternalTimeline is kept in step with scroll
 * deltas, stop and cancel calls. Frame-extraction callbacks find the cell that covers a decoded
 * frame and rebind it on the main thread. The saved state carries the scroll offset so it can
 * stand in until cells are laid out.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.extractVideo.ExtractHelper;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.ClipChangeListener;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.track.AbstractDenseLine;
import com.jalralin.track.ExternalTimeline;
import com.jalralin.track.utils.ScrollTouchListener;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.RecyclerTouchListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimelineSeekBar extends RecyclerView implements ExtractMpegFrames.FrameListener, ClipChangeListener, AbstractDenseLine.DenseLineListener {
    /**
     * Set when a drag begins and cleared on touch down. Touch-up cancels the touch and drops the
     * scroll listener only while this is still false.
     */
    private boolean touchScrolling = false;
    /**
     * Horizontal distance scrolled since the last idle state. Seeking is allowed only once its
     * magnitude reaches the widest cell.
     */
    private float scrolledDistance;
    private ExternalTimeline externalTimeline;
    /**
     * Half the smaller screen dimension. getDenseLineOffset subtracts it to turn the centre
     * position into a left-edge position.
     */
    private int centerOffset;
    /**
     * This field and timeUsOffset hold the last arguments given to setProgress, which
     * reapplyOffset replays.
     */
    private int progressClipIndex;
    private long timeUsOffset;

    private Context context;
    private ScrollTouchListener touchDetector;
    private VolumeIconHelper decorOptions;
    private CellItemHelper zoomHelper;
    private CellSnapHelper scrollHelper;
    private SeekBarAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Restored state whose offset stands in for the live offset while no snap position exists.
     */
    private SavedState pendingState;

    private CellSourceProvider dataProvider;
    private Handler uiHandler;
    private RecyclerTouchListener touchHelper;
    private TimelineListenerList listenerHub = new TimelineListenerList();

    /**
     * An access-ordered map from scroll state to the wall-clock time that state was last entered.
     * elapsedSinceScroll reads it.
     */
    private Map<Integer, Long> scrollTimestamps = new LinkedHashMap<>(10,
            0.75f, true);
    /**
     * For each clip, maps a cell index to the frame time last recorded for it. A cell is refreshed
     * only when its index is first added.
     */
    private Map<MediaClip, Map<Long, Long>> timestampCache = new HashMap<>();

    public TimelineSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TimelineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Lets cells draw into the padding area instead of being clipped at it.
        setClipToPadding(false);
        zoomHelper = new CellItemHelper();
        scrollHelper = new CellSnapHelper(this);
        decorOptions = new VolumeIconHelper(context, this);
        dataProvider = new CellSourceProvider(context, zoomHelper);
        touchDetector = new ScrollTouchListener(context, scrollListener);
        adapter = new SeekBarAdapter(context, dataProvider);
        setAdapter(adapter);

        layoutManager = new FixedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Hands the adapter to the shared ExtractHelper. onDetachedFromWindow clears it again with
        // null.
        ExtractHelper.getInstance().setSeekBar(adapter);
        centerOffset = MediaUtils.getScreenMinSize(getContext()) / 2;
        // Runs on the main looper. Each message carries a cell index in arg1, and only that one
        // cell is rebound.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int index = msg.arg1;
                Long timestamp = (Long) msg.obj;

                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
            }
        };

        touchHelper = new RecyclerTouchListener(this) {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // If an external timeline exists but cannot scroll, every touch is intercepted so
                // this list does not scroll on its own. Otherwise the default interception
                // applies.
                if (externalTimeline != null) {
                    if (externalTimeline.isScrollable()) {
                        return super.onInterceptTouchEvent(rv, e);
                    }
                    return true;
                } else {
                    return super.onInterceptTouchEvent(rv, e);
                }
            }

            @Override
            public void onItemTouchDown(MotionEvent event, RecyclerView.ViewHolder vh, int position) {
                Logger.i("TimelineSeekBar", "onTouchDown: add listener");
                touchScrolling = false;
                int prevState = getScrollState();

                // Stopping first ends any fling at the touch. If the list was moving, listeners
                // then get a seek-complete with the clip and offset where it stopped.
                stopScrolling();

                if (prevState != RecyclerView.SCROLL_STATE_IDLE) {
                    long[] frameInfo = getCurrentScrolledTimestamp();
                    if (frameInfo != null) {
                        listenerHub.dispatchSeekComplete(TimelineSeekBar.this,
                                (int) frameInfo[0],
                                frameInfo[1]);
                    }
                }
            }

            @Override
            public void onItemSingleTap(MotionEvent event, RecyclerView.ViewHolder vh, int position) {
                Logger.i("TimelineSeekBar", "onItemClick: remove listener");
                stopScrolling();
                TimelineSeekBar.this.onItemClickAt(position);
            }

            @Override
            public void onItemDoubleTap(RecyclerView.ViewHolder vh, int position) {
                Logger.i("TimelineSeekBar", "onItemDoubleClick: remove listener");
                removeOnScrollListener(scrollListener);
            }

            @Override
            public void onItemTouchUp(MotionEvent event, RecyclerView.ViewHolder vh, int position) {
                super.onItemTouchUp(event, vh, position);
                // 移除滑动监听
                if (!touchScrolling) {
                    Logger.i("TimelineSeekBar", "onTouchUp: remove listener");
                    cancelTouch();
                    removeOnScrollListener(scrollListener);
                }
            }
        };


    }

    /**
     * Returns the milliseconds since the given state was last entered, or 0 if it never was. For
     * example, entry at 1000 and now 1450 gives 450.
     */
    private Long elapsedSinceScroll(int state) {
        Long since;
        if (!scrollTimestamps.containsKey(state)) {
            since = 0L;
        } else {
            long now = System.currentTimeMillis();
            Long last = scrollTimestamps.get(state);
            since = now - last.longValue();
        }
        return since;
    }

    /**
     * 点击事件传递给触摸监听器
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (touchDetector != null) {
            // The detector sees every event before the RecyclerView's own handling, and its result
            // does not change the return value.
            touchDetector.onTouchEvent(this, evt);
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
    }

    @Override
    public void removeOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        super.removeOnItemTouchListener(listener);
        // Removing any item touch listener also drops the scroll listener, so drag callbacks stop
        // together with touch handling.
        removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataProvider != null) {
            dataProvider.registerCallback(this);
        }
        ExtractMpegFrames.getInstance().addFrameListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow. It releases the frame listener, the extractor's adapter
        // reference and the provider callback, then releases the provider itself.
        super.onDetachedFromWindow();
        ExtractMpegFrames.getInstance().removeFrameListener(this);
        ExtractHelper.getInstance().setSeekBar((SeekBarAdapter) null);
        if (dataProvider != null) {
            dataProvider.unregisterCallback(this);
            dataProvider.release();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Stores the offset as it is now. This is -1 when there is no snap position and no pending
        // offset.
        state.scrollOffset = getCurrentScrolledOffset();
        Logger.i("TimelineSeekBar", "onSaveInstanceState, mPendingScrollOffset=" + state.scrollOffset);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        // Keeps the restored offset because cells may not be laid out yet.
        // getCurrentScrolledOffset and getDenseLineOffset fall back to it.
        pendingState = (SavedState) state;
        super.onRestoreInstanceState(pendingState.getSuperState());
        Logger.i("TimelineSeekBar", "onRestoreInstanceState, mPendingScrollOffset=" + pendingState.scrollOffset);
    }


    private void notifyScrolled(int dx, int dy) {
        if (externalTimeline != null) {
            externalTimeline.onTimelineScrolled(dx, dy);
        }
    }

    /**
     * 滑动监听器，外部可以通过实现Listener监听相应的事件
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // The time is recorded for every state, including settling, before the early return
            // below.
            scrollTimestamps.put(newState, System.currentTimeMillis());
            // Settling dispatches nothing here. A fling's end is reported when the state reaches
            // idle.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                return;
            }
            long[] clipTimestamp = getCurrentScrolledTimestamp();
            if (clipTimestamp == null) {
                Logger.i("TimelineSeekBar", "failed: clipTimestamp == null");
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Marks the gesture as a drag, so touch-up keeps the scroll listener attached
                // while the drag plays out.
                touchScrolling = true;

                listenerHub.dispatchDragStart(TimelineSeekBar.this,
                        (int) clipTimestamp[0],
                        clipTimestamp[1]);
            }
            else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle resets the distance and removes this listener, so no further state or
                // scroll callbacks arrive until it is added again.
                scrolledDistance = 0;
                removeOnScrollListener(scrollListener);
                listenerHub.dispatchDragStop(TimelineSeekBar.this,
                        (int) clipTimestamp[0],
                        clipTimestamp[1]);

            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Zero-delta calls, such as a layout pass, produce no notifications.
            if (dx == 0 && dy == 0) {
                return;
            }

            notifyScrolled(dx, dy);
            long[] clipTimestamp = getCurrentScrolledTimestamp();
            if (clipTimestamp == null) {
                Logger.i("TimelineSeekBar", "process progress failed: clipTimestamp == null");
                return;
            }

            // Only dx accumulates because the list scrolls horizontally.
            scrolledDistance += dx;

            int state = getScrollState();
            boolean enableSeek = false;

            // Seeking is enabled during a drag or fling once the total distance reaches the widest
            // cell, but a drag whose dragging state began more than 300 ms ago turns it off. For
            // example, with a widest cell of 100 px and 120 px scrolled, a drag started 200 ms ago
            // gives true and one started 400 ms ago gives false. While idle the value is always
            // false.
            if (state == SCROLL_STATE_DRAGGING || state == SCROLL_STATE_SETTLING) {

                enableSeek = Math.abs(scrolledDistance) >= CellItemHelper.getMaxCellWidth();
                if (state == SCROLL_STATE_DRAGGING && elapsedSinceScroll(state) > 300) {
                    enableSeek = false;
                }
            }
            listenerHub.dispatchDragMove(TimelineSeekBar.this,
                    (int) clipTimestamp[0],
                    clipTimestamp[1],
                    dx, enableSeek);
        }
    };

    /**
     * Halts this list and the external timeline together so neither keeps flinging.
     */
    private void stopScrolling() {
        stopScroll();
        if (externalTimeline != null) {
            externalTimeline.stopScroll();
        }
    }

    public void setShowVolume(boolean showVolume) {
        decorOptions.updateVolumeIcons(showVolume);
    }

    public void setShowPencil(boolean showPencil) {
        decorOptions.updateEditIcons(showPencil);
    }

    public void setShowDarken(boolean showDarken) {
        decorOptions.updateThumbnailFilter(showDarken);
    }

    public void setDenseLine(AbstractDenseLine denseLine) {
    }

    public void reloadTimeline() {

        // The items are built on the calling thread. Only the adapter update moves to the main
        // thread when the call comes from another thread.
        List<CellInfo> items = dataProvider.getCellClipInfos(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateAdapter(items);
        }
        else {
            uiHandler.post(() -> {updateAdapter(items);});
        }
    }

    private void updateAdapter(List<CellInfo> items) {
        adapter.setItems(items);
    }

    /**
     * 当前的滑动是否已经结束
     */
    public boolean isScrollIdle() {
        if (externalTimeline == null) {
            return getScrollState() == SCROLL_STATE_IDLE;
        } else {
            return getScrollState() == SCROLL_STATE_IDLE &&
                    externalTimeline.isScrollIdle();
        }
    }

    /**
     * 判断列表是否滑动到了itemCount项的边缘
     */
    public boolean isAtEdge() {
        // True when the first or the last cell is fully visible. With no cells, both lookups give
        // -1 and the item count minus one is also -1, so the result is true.
        final int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        return firstVisiblePosition == 0
                || lastVisiblePosition == adapter.getItemCount() - 1;
    }

    public void cancelTouch() {
        if (externalTimeline != null) {
            externalTimeline.cancelTouch();
        }

        // Sends a synthetic ACTION_CANCEL at an off-screen coordinate through onTouchEvent, so the
        // touch detector and the RecyclerView both drop the current gesture.
        long uptime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(uptime,
                uptime, MotionEvent.ACTION_CANCEL, Integer.MIN_VALUE,
                Integer.MIN_VALUE, 0);
        onTouchEvent(event);
        stopScroll(); // 再次停止滑动
    }

    /**
     * 点击Item触发事件
     */
    private void onItemClickAt(int position) {
        CellInfo item = adapter.getItemAt(position);
        // Taps on a missing cell or a cell with an empty path report nothing. Nothing is reported
        // either when no cell sits at the snap position.
        if (item == null || item.isPathEmpty()) {
            return;
        }
        int selectPosition = scrollHelper.getSnapPosition();
        CellInfo selectItem = adapter.getItemAt(selectPosition);
        if (selectItem == null) {
            return;
        }
        // Passes the tapped clip and the clip under the centre line.
        listenerHub.dispatchScaleChanged(this,
                item.clipIndex,
               selectItem.clipIndex);
    }

    /**
     * The width sum of the cells before position, plus the snap helper's distance to centre. For
     * example, widths 40 and 60 before position 2 with a distance of 25 give 125.
     */
    private float getItemOffset(int position) {
        return adapter.getItemOffset(position) + scrollHelper.getDistanceToCenter();
    }

    /**
     * 获取当前滑动到的位置
     *
     * @return 滑动的偏移
     */
    public float getCurrentScrolledOffset() {
        // Prefers the live position of the centred cell, then the restored offset, and finally -1.
        int snapPosition = scrollHelper.getSnapPosition();
        if (snapPosition > -1 && snapPosition < adapter.getItemCount()) {
            return  getItemOffset(snapPosition);
        }
        if (pendingState != null && pendingState.scrollOffset != -1) {
            return pendingState.scrollOffset;
        }
        return -1;
    }

    public int getCurrentClipIndex() {
        int snapPosition = scrollHelper.getSnapPosition();
        CellInfo item = adapter.getItemAt(snapPosition);
        if (item != null) {
            return item.clipIndex;
        } else {
            return -1;
        }
    }

    public void reapplyOffset() {
        // Replays the last setProgress arguments and scrolls back to that clip position.
        setProgress(progressClipIndex, timeUsOffset);
    }

    public long getCurrentTimeUsOffset() {
        return timeUsOffset;
    }

    public void setProgress(int clipIndex, long crop) {

        // The values are stored before the scrollability check, so a call made while the external
        // timeline is locked still takes effect on the next reapplyOffset.
        progressClipIndex = clipIndex;
        timeUsOffset = crop;

        if (externalTimeline != null) {
            if (!externalTimeline.isScrollable()) {
                Logger.i("TimelineSeekBar", "unscrollable, set progress");
                return;
            }
        }

        int snapPosition = scrollHelper.getSnapPosition();
        if (snapPosition > -1 && snapPosition < adapter.getItemCount()) {

            // Scrolls by the gap between the provider's target position and the current centre
            // position. For example, a target of 500 against 460 scrolls 40 px, and a gap of 40.7
            // is truncated to 40.
            float progress = dataProvider.getProgressAt(clipIndex, crop);
            float offsetX = progress - getItemOffset(snapPosition);

            if (offsetX != 0) {
                scrollBy((int) offsetX, 0);
                notifyScrolled((int) offsetX, 0);
            }
        }
    }

    public void addScrollListener(TimelineListener listener) {
        listenerHub.addListener(listener);
    }

    public void removeScrollListener(TimelineListener listener) {
        listenerHub.removeListener(listener);
    }

    private float getDenseLineOffset() {
        // Shifts the centre position to the left edge. For example, 700 minus a centreOffset of
        // 540 gives 160. A negative result, which includes the -1 returned before layout, is
        // replaced by the saved offset when that offset is positive.
        float currentOffset = getCurrentScrolledOffset() - centerOffset;

        // Fall back to the saved offset while no item is laid out yet
        if (currentOffset < 0) {
            if (pendingState != null && pendingState.scrollOffset > 0) {
                currentOffset = pendingState.scrollOffset - centerOffset;
            }
        }
        return currentOffset;
    }

    public void setExternalTimeline(ExternalTimeline timeline) {
        externalTimeline = timeline;
    }

    public long[] getCurrentScrolledTimestamp() {
        long[] result;
        // Returns null when no cell is at the snap position, when the cell's clip index is
        // negative, or when the snap helper reports Integer.MIN_VALUE. Otherwise element 0 is the
        // clip index and element 1 is the truncated value of calcPixelOffset. The local
        // centerOffset here shadows the field.
        int snapPosition = scrollHelper.getSnapPosition();
        CellInfo item = adapter.getItemAt(snapPosition);
        if (item == null) {
            return null;
        }
        int pixelsPerSecond = CellItemHelper.getPixelsPerSecond();
        int centerOffset = scrollHelper.getCenterOffset();
        if (item.clipIndex >= 0 && centerOffset != Integer.MIN_VALUE) {
            float pixelOffset = item.calcPixelOffset(pixelsPerSecond, centerOffset);
            result = new long[] {item.clipIndex, (long) pixelOffset};
        } else {
            result = null;
        }
        return result;
    }

    /////////////////////////////////////////
    // Methods for AbstractDenseLine.DenseLineListener
    /////////////////////////////////////////

    @Override
    public void onChanged(@NonNull AbstractDenseLine denseLine) {
        // Schedules a redraw on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void onDenseLineReset() {
    }

    /////////////////////////////////////////
    // ClipChangeListener
    /////////////////////////////////////////
    @Override
    public void onItemAllInserted(List<MediaClip> clips) {
        Logger.i("TimelineSeekBar", "onItemAllInserted");
        // Every clip change rebuilds the whole cell list. The differ then limits rebinding to the
        // cells that changed.
        reloadTimeline();
    }

    @Override
    public void onItemChanged(int index, MediaClip clip) {
        Logger.i("TimelineSeekBar", "onItemChanged");
        reloadTimeline();
    }

    @Override
    public void onItemInserted(int index, MediaClip clip) {
        Logger.i("TimelineSeekBar", "onItemInserted");
        reloadTimeline();
    }

    @Override
    public void onItemMoved(MediaClip clip, int fromPosition, int toPosition) {
        Logger.i("TimelineSeekBar", "onItemMoved");
        reloadTimeline();
    }

    @Override
    public void onItemRemoved(int index, MediaClip clip) {
        Logger.i("TimelineSeekBar", "onItemRemoved");
        reloadTimeline();
    }

    @Override
    public void onFrameReady(MediaClip clip, long timeUs, int frameStatus, boolean isSeekPoint) {
        if (adapter == null) {
            return;
        }
        // Only status 2 continues, and only while this view is still registered with the
        // extractor.
        if (frameStatus != 2) {
            return;
        }

        if (!ExtractMpegFrames.getInstance().hasFrameListener(this)) {
            return;
        }

        if (clip == null) {
            return;
        }

        MediaClipManager mcm = MediaClipManager.getInstance(getContext());

        final int index = mcm.indexOfClip(clip);
        // The frame time measured from the clip's start. Frames before the start are dropped.
        final long offset = timeUs - clip.getStartTime();

        if (offset < 0) {
            return;
        }

        // The search runs on the main thread, where the adapter's list is read.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                int updateIndex = -1;
                int itemCount = adapter.getItemCount();
                // Finds the first non-empty cell of the clip whose timestamp is at most offset and
                // whose successor's timestamp is at least offset. For example, cells at 0 and
                // 2000000 with an offset of 1500000 pick the first. The loop stops one short
                // because each cell needs a successor.
                for (int i = 0; i < itemCount - 1; ++i) {
                    CellInfo ci = adapter.getItem(i);
                    CellInfo cii = adapter.getItem(i + 1);
                    if (ci == null || cii == null)
                        continue;
                    if (ci.isPathEmpty()) {
                        continue;
                    }
                    if (ci.clipIndex == index) {
                        long frameStart = ci.timestamp;
                        long frameEnd = cii.timestamp;
                        if (offset - frameStart >= 0 && frameEnd - offset >= 0) {
                            updateIndex = i;
                            break;
                        }
                    }
                }
                // Fallback when there are more than two cells. It defaults to the second-last
                // cell, but uses cell 1 when that cell is empty or timeUs is not past its
                // timestamp, and also when timeUs is past cell 1's timestamp. With two or fewer
                // cells, the index stays -1.
                if (updateIndex < 0 && itemCount > 2) {
                    CellInfo ci = adapter.getItem(1);
                    updateIndex = itemCount - 2;
                    CellInfo ciLast = adapter.getItem(updateIndex);
                    if (ciLast == null || ciLast.isPathEmpty() || timeUs <= ciLast.timestamp) {
                        updateIndex = 1;
                    }
                    if (ci != null && !ci.isPathEmpty()) {
                        if (timeUs > ci.timestamp) {
                            updateIndex = 1;
                        }
                    }
                }
                Map<Long, Long> data = timestampCache.get(clip);
                if (data == null) {
                    data = new HashMap<>();
                    timestampCache.put(clip, data);
                }

                int prevSize = data.size();
                // A message is sent only when this index is new for the clip. Later frames for the
                // same index just replace the stored time without another rebind.
                data.put((long) updateIndex, timeUs);
                if (prevSize != data.size()) {
                    Message message = new Message();
                    message.what = 1000;
                    message.arg1 = updateIndex;
                    message.obj = offset;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Implemented by callers registered through addScrollListener.
     */
    public interface TimelineListener {
        void onTouchDown(View view, int clipIndex, long time);

        void onScrolling(View view, int dx, int dy);

        void onScrollStarted(View view, int clipIndex, long time);

        void onScrollProgress(View view, int clipIndex, long time, int dx, boolean refreshPlayer);

        void onScrollEnded(View view, int clipIndex, long time);

    }

    /**
     * 保存滑动偏移，用于恢复滑动的位置
     */
    static class SavedState extends AbsSavedState {

        /**
         * -1 marks that no offset was saved. Readers check for it before using the value.
         */
        float scrollOffset = -1;

        /**
         * Reads the float that writeToParcel appends after the superclass's fields, so the two
         * must keep the same order.
         */
        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            scrollOffset = source.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(scrollOffset);
        }

        /**
         * Uses a ClassLoaderCreator so the super state can be read with the supplied loader. The
         * loaderless variant passes null.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

    }
}
