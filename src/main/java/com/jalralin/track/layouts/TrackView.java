/*
 * A horizontal RecyclerView that tracks whether the user is dragging, routes one
 * ScrollTouchListener outside the normal item-touch chain, and keeps its own list of external
 * scroll listeners. Each constructor calls initLayout, which installs the fling listener, the
 * internal scroll-state listener and a layout manager that logs layout failures instead of
 * throwing. The internal listener sets dragging, and onTouchEvent reads it on ACTION_UP. The fling
 * listener reads scrollListeners, so whether flings run depends on how many external listeners are
 * registered.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.LayoutChildrenException;
import com.jalralin.track.utils.ScrollTouchListener;

import java.util.ArrayList;
import java.util.List;

public class TrackView extends RecyclerView {

    /**
     * Set to true by scrollStateListener on DRAGGING and to false on IDLE, and also cleared by
     * onTouchEvent when it handles an ACTION_UP.
     */
    private boolean dragging = false;
    /**
     * Holds external listeners only; scrollStateListener is never stored here, so the fling check
     * and the duplicate check count only other listeners.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Holds at most one listener, and a later ScrollTouchListener replaces it. It sees events
     * before RecyclerView's own handling, not through the item-touch dispatch in super.
     */
    private ScrollTouchListener trackTouchListener;

    // The fling is consumed only while no external scroll listener is registered.
    private OnFlingListener flingListener = new OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            return scrollListeners.size() <= 0;
        }
    };
    private OnScrollListener scrollStateListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // SETTLING leaves the flag unchanged, so a fling that is still settling keeps whatever
            // value the drag left.
            if (newState == SCROLL_STATE_DRAGGING) {
                dragging = true;
            } else if (newState == SCROLL_STATE_IDLE) {
                dragging = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public TrackView(Context context) {
        super(context);
        initLayout(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOnFlingListener(flingListener);
        addOnScrollListener(scrollStateListener);
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        setLayoutManager(new FixedLinearLayoutManager(context, OrientationHelper.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(Recycler recycler, State state) {
                // Exceptions from the layout pass are caught and logged, so a failing layout does
                // not propagate out of the pass.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    new LayoutChildrenException(e);
                    Logger.error(getLogTag(), "layout children exception", e);
                }
            }
        });
    }

    /**
     * String concatenation gives "TrackView-null" when no tag is set.
     */
    private String getLogTag() {
        return "TrackView-" + getTag();
    }

    // Feeds a synthetic cancel event through the touch handling.
    private void cancelTouch() {
        long now = SystemClock.uptimeMillis();
        // The event goes through this class's onTouchEvent, so trackTouchListener also receives
        // the cancel before super resets its touch state.
        onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, -2.1474836E09F, -2.1474836E09F, 0));
    }

    private boolean isMultiTouch(MotionEvent event) {
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (trackTouchListener != null) {
            trackTouchListener.onInterceptTouchEvent(this, e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event with two or more pointers is reported as handled and reaches neither
        // trackTouchListener nor super.
        if (isMultiTouch(event)) {
            return true;
        }
        if (trackTouchListener != null) {
            trackTouchListener.onTouchEvent(this, event);
        }
        int action = event.getAction();
        // Every action except ACTION_UP goes straight to RecyclerView.
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // For a tap, DOWN then UP with dragging false, the UP is replaced by a cancel, so super
        // never processes the release. For a drag, the DRAGGING state has set the flag, and the
        // real UP reaches super, which may start a fling.
        if (dragging) {
            dragging = false;
            return super.onTouchEvent(event);
        } else {
            cancelTouch();
            return true;
        }
    }

    @Override
    public void addOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        if (listener instanceof ScrollTouchListener) {
            trackTouchListener = (ScrollTouchListener) listener;
        } else {
            super.addOnItemTouchListener(listener);
        }
    }

    @Override
    public void removeOnItemTouchListener(@NonNull OnItemTouchListener listener) {
        if (listener == trackTouchListener) {
            trackTouchListener = null;
        } else {
            super.removeOnItemTouchListener(listener);
        }
    }

    @Override
    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        // Duplicates are rejected before super is called, so a listener is never registered with
        // RecyclerView twice.
        if (scrollListeners.contains(listener)) {
            Logger.info(getLogTag(), "Cannot register the listener repeatedly");
            return;
        }
        super.addOnScrollListener(listener);
        if (listener != scrollStateListener) {
            scrollListeners.add(listener);
            Logger.info(getLogTag(), "addOnScrollListener, " + scrollListeners.size());
        }
    }

    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        super.removeOnScrollListener(listener);
        if (listener != scrollStateListener) {
            scrollListeners.remove(listener);
            Logger.info(getLogTag(), "removeOnScrollListener, " + scrollListeners.size());
        }
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
        scrollListeners.clear();
        // Re-registering the internal listener keeps drag tracking working after a clear, and it
        // is still kept out of scrollListeners.
        addOnScrollListener(scrollStateListener);
    }
}
