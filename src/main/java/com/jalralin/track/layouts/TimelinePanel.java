/*
 * Hosts a vertical list of track rows, each looked up as a RecyclerView, and turns touches on it
 * into clip selection, trimming through a slider's thumbs, and moving clips within or between
 * rows. The panel registers itself as its own item touch listener. onInterceptTouchEvent feeds a
 * gesture detector and locks a scroll direction. onTouchEvent drives the SliderDrawable overlay
 * through buildTouchParams and, near the edges, a self-reposting auto-scroll runnable. Gesture
 * state lives in mSelectedClip, mSwapTargetClip and the slider's state, and finishSelectionState
 * and resetDragState clear it when a gesture ends. Row scrolls, controller offset changes and
 * scroll animations are mirrored to the other row recyclers and the slider, and attachControllers
 * must run after construction to wire the TrackPanelAdapter callbacks and apply any restored
 * scroll.
 */
package com.jalralin.track.layouts;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.ScrollPanelByException;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.LayoutDelegate;
import com.jalralin.track.SeekListener;
import com.jalralin.track.TrackDragListener;
import com.jalralin.track.TrackTouchListener;
import com.jalralin.track.utils.DenseLineDecoration;
import com.jalralin.track.utils.DragLockDetector;
import com.jalralin.track.utils.IntProperty;
import com.jalralin.track.utils.ScrollTouchListener;
import com.jalralin.track.utils.TrackUtils;
import com.welrolin.screenrecorder.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import android.animation.AnimatorListenerAdapter;
import unnamed.ClipTimelineUtils;
import unnamed.TimelineAdapter;
import unnamed.TimelineItemViews;

public class TimelinePanel extends RecyclerView
        implements RecyclerView.OnItemTouchListener, VideoEditListener, TrackDragListener,
        SliderDrawable.SliderListener {

    private final String TAG = "TimelinePanel";

    /**
     * Signature that createLayoutDelegate looks for first: a public constructor taking only a
     * Context, before it falls back to a no-argument one.
     */
    private static final Class<?>[] CONSTRUCTOR_PARAM_TYPES = new Class[]{Context.class};
    /**
     * One second in microseconds times 0.01, so 1,000,000 × 0.01 = 10,000 µs. The clamp methods
     * use it as a margin that keeps seek timestamps this far inside a clip's start and end.
     */
    private static final long EASING_DURATION_US =
            (long) (TimeUnit.SECONDS.toMicros(1) * 0.01f);

    /**
     * Parcelled panel state: the selected clip's row and column plus the controller's track
     * offset. -1 in any field means nothing was recorded. The constructor and writeToParcel must
     * keep the same field order (row, column, pendingOffset) or restored values land in the wrong
     * fields.
     */
    static class SavedTimelineState extends AbsSavedState {

        int row = -1;

        int column = -1;

        float pendingOffset = -1;

        /**
         * Reads back, after the superclass state, exactly the three values writeToParcel wrote and
         * in the same order.
         */
        SavedTimelineState(Parcel source, ClassLoader loader) {
            super(source, loader);

            row = source.readInt();
            column = source.readInt();
            pendingOffset = source.readFloat();
        }

        /**
         * Used on save; the fields keep their -1 defaults until onSaveInstanceState fills them.
         */
        SavedTimelineState(Parcelable superState) {
            super(superState);
        }

        /**
         * A ClassLoaderCreator lets the framework pass a class loader; the plain createFromParcel
         * variant passes null instead.
         */
        public static final Creator<SavedTimelineState> CREATOR =
                new ClassLoaderCreator<SavedTimelineState>() {
                    @Override
                    public SavedTimelineState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedTimelineState(in, loader);
                    }

                    @Override
                    public SavedTimelineState createFromParcel(Parcel in) {
                        return new SavedTimelineState(in, null);
                    }

                    @Override
                    public SavedTimelineState[] newArray(int size) {
                        return new SavedTimelineState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(row);
            dest.writeInt(column);
            dest.writeFloat(pendingOffset);
        }
    }

    private Context mContext;
    private LinearLayoutManager mLayoutManager;

    /**
     * Overlay slider drawn above the rows by the decoration in initView. Its state (selected,
     * seek, drag) decides how each move and release is handled throughout this class.
     */
    private SliderDrawable mDragController;
    /**
     * Source of track geometry, pixel and time conversion, row data and the current time, and the
     * receiver of every dispatched touch, drag and seek event.
     */
    private TrackPanelAdapter mController;
    private TimelineAdapter mAdapter;

    private DenseLineDecoration mTrackHelper;
    /**
     * Built with 5dp and 10dp values. computeSliderEdge and computeAlignedOffset pass slider
     * deltas through it, and resetDragState resets it at the end of each gesture.
     */
    private DragLockDetector mSizeHelper;

    private GestureDetectorCompat mGestureDetector;

    /**
     * Last restored state. onRestoreInstanceState sets it and restorePendingScroll reads its
     * offset; it stays null until a restore happens.
     */
    private SavedTimelineState mSaveState;

    /**
     * Seek time chosen by a tap or an unselect, or -1 for none. getSeekTimestampUsAfterActionUp
     * consumes it once and resets it to -1.
     */
    private long mPendingSeekTimestampUs = -1;

    /**
     * Offset handed to scrollToPositionWithOffset by scrollToSavedClip. It stays Integer.MIN_VALUE
     * unless setPendingScrollPositionOffset sets it.
     */
    private int mPendingScrollOffset = Integer.MIN_VALUE;

    /**
     * Updated on every move so onTouchEvent computes a per-event delta.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Fixed at ACTION_DOWN (and on reset). The slop checks, the direction lock and the edge
     * auto-scroll direction all measure against it.
     */
    private float mDragStartX;
    private float mDragStartY;
    /**
     * Neighbor limits (previous clip's end, next clip's start) taken when a drag starts. A
     * same-row drag whose snapped edges stay inside them keeps its column.
     */
    private float mSelectedMinOffset = 0f;
    private float mSelectedMaxOffset = 0f;
    /**
     * Current time at the start of a seek or drag gesture. getTrackScrollOffset turns the time
     * elapsed since then into pixels.
     */
    private long mSeekStartTimestampUs;
    /**
     * Start time of the current edge auto-scroll, or Long.MIN_VALUE when none is running.
     */
    private long mDragTimestampMillis;
    /**
     * Time of the last vertical auto-scroll step that computeDragDy allowed, or Long.MIN_VALUE
     * before the first one.
     */
    private long mLastAutoScrollMillis;
    private int mTouchSlop;

    private ClipInfo mSelectedClip;
    private ClipInfo mSwapTargetClip;
    private boolean mScrollable = true;
    private boolean mSeekClipEnabled = true;
    private boolean mAutoScrollEnabled = true;
    /**
     * Direction locks set from slop in ACTION_MOVE. isHorizontalScrollAllowed and
     * isVerticalScrollAllowed also treat a clip drag as allowing both.
     */
    private boolean mHorizontalScrollAllowed = true;
    private boolean mVerticalScrollAllowed = false;
    /**
     * Set when onInterceptTouchEvent claims a gesture only to swallow it. onTouchEvent then drops
     * events until up or cancel clears the flag.
     */
    private boolean mAllowIgnoreCurrentEvent = false;
    /**
     * Set on each ACTION_DOWN so clearScrollListenersIfNeeded strips the row listeners only once
     * per gesture.
     */
    private boolean mNeedResetScrollListeners = false;
    /**
     * Running sum of horizontal drag deltas while the dragged clip still overlaps its neighbors.
     * updateDragDistance compares it with the left padding.
     */
    private float mAccScrollUs = 0f;
    /**
     * True while a dragged clip is still locked near its place. Once it turns false, the clip's
     * neighbors are updated and it stays false until resetDragState or a long press.
     */
    private boolean mCanDragClip = true;
    /**
     * Completely visible row range, refreshed on scroll and by postScrollRefresh.
     * dragSliderAndTrack reads the last one to decide whether a drag above the top should become a
     * new row.
     */
    private int mFirstVisiblePosition = NO_POSITION;
    private int mLastVisiblePosition = NO_POSITION;
    /**
     * Set when a delayed bounds update found no row view. The next child attach, or the next
     * onClipSelected call, retries instead.
     */
    private boolean mRedelayUpdatePositionViewBounds = false;
    private Handler mHandler;
    /**
     * Non-null from the moment a row recycler starts dragging or settling until it goes idle.
     * While it exists, taps and releases do not compute a seek time.
     */
    private Runnable mScrollStateIdleRunnable;
    private Runnable mSeekClipStartRunnable;
    private ScrollRunnable mScrollRunnable = new ScrollRunnable();

    /**
     * All three constructors share initView, so attributes are only read when an AttributeSet is
     * given.
     */
    public TimelinePanel(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TimelinePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TimelinePanel(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Builds the controller before the slider because the slider needs the controller's track
     * layout, then adds listeners, the overlay decoration, the layout manager and the adapter.
     */
    private void initView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        mHandler = new Handler(Looper.getMainLooper());

        mContext = context;

        LayoutDelegate delegate = null;
        // Styled attributes are read by index: 1 enables clip seeking, 0 enables auto-scroll, 2
        // names an optional LayoutDelegate class. Views created in code keep the defaults of true
        // and no delegate.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TimelinePanel, defStyle, 0);
            mSeekClipEnabled = a.getBoolean(1, true);
            mAutoScrollEnabled = a.getBoolean(0, true);

            String className = a.getString(2);
            delegate = createLayoutDelegate(context, className, attrs, defStyle, 0);

            a.recycle();
        }

        mController = new TrackPanelAdapter(context, this, delegate);

        mDragController = new SliderDrawable(context, this, mController.getTrackLayout());
        mDragController.setListener(this);
        mDragController.setThumbsVisible(mSeekClipEnabled);
        mTrackHelper = new DenseLineDecoration(mContext, mController);

        // Gesture lock detector, built with 5dp and 10dp pixel sizes so the filtering behaves the
        // same across screen densities.
        mSizeHelper = new DragLockDetector(DimensionUtils.dpToPx(context, 5.0f),
                DimensionUtils.dpToPx(context, 10.0f));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Disables pointer splitting so a single pointer stream reaches the gesture logic. It
        // forces LTR so all x arithmetic grows to the right, and registers the panel as its own
        // item touch listener so it sees events before its children.
        disableChangeAnimations();
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setSaveEnabled(true);
        addOnItemTouchListener(this);

        addOnChildAttachStateChangeListener(mChildStateListener);
        addOnScrollListener(mScrollListener);
        // Draws the slider in onDrawOver, after all rows, so it appears on top of the clip views
        // it stands in for.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                if (mDragController != null) {
                    mDragController.draw(c);
                }
            }
        });

        mGestureDetector = new GestureDetectorCompat(context, new ClipGestureListener());

        mLayoutManager = new FixedLinearLayoutManager(mContext) {
            private Rect parentRect = new Rect();
            private Rect childRect = new Rect();

            // Refuses the scroll whenever any part of the child's hit rect overlaps the panel.
            // Only children that are fully off-screen get the default scroll-into-view.
            @Override
            public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
                parent.getHitRect(parentRect);
                child.getHitRect(childRect);

                if (Rect.intersects(parentRect, childRect)) {
                    return false;
                }
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }

            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling stays blocked until the direction lock allows it, except
                // while a clip is seek-dragged or drag-moved.
                return mVerticalScrollAllowed || isDraggingSelectedClip();
            }
        };
        setLayoutManager(mLayoutManager);
        // Reverse layout with stack-from-end puts row position 0 at the bottom and keeps the rows
        // pinned to the bottom edge.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        // The ScrollTouchListener carries mRowScrollListener, which is how scrolls of the
        // individual row recyclers reach this panel.
        mAdapter = new TimelineAdapter(context, mController, new ScrollTouchListener(mContext, mRowScrollListener));
        setAdapter(mAdapter);
    }

    /**
     * Turns off change animations on a SimpleItemAnimator so notifyItemChanged rebinds a row in
     * place instead of cross-fading it.
     */
    private void disableChangeAnimations() {
        RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Resolves the class name the way a layout attribute does. A leading dot is prefixed with the
     * app package; a name containing a dot is taken as is; a bare name is placed in RecyclerView's
     * package. For example, ".Grid" in app package "a.b" becomes "a.b.Grid". A null or blank name
     * returns null, and any load or construction failure becomes an IllegalStateException carrying
     * the XML position.
     */
    private LayoutDelegate createLayoutDelegate(
            Context context, String className, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (className == null) {
            return null;
        }

        className = className.trim();
        if (className.isEmpty()) {
            return null;
        }

        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        } else if (className.contains(".")) {
            // Fully qualified name, used as is
        } else {
            className = RecyclerView.class.getPackage().getName() + '.' + className;
        }

        try {
            ClassLoader classLoader;
            // In the layout editor the view's own class loader is used instead of the context's.
            if (isInEditMode()) {
                classLoader = getClass().getClassLoader();
            } else {
                classLoader = context.getClassLoader();
            }
            Class<? extends LayoutDelegate> layoutDelegate =
                    classLoader.loadClass(className).asSubclass(LayoutDelegate.class);
            // Tries the Context constructor first; only a missing one triggers the no-argument
            // fallback below.
            try {
                Constructor constructor = layoutDelegate.getConstructor(CONSTRUCTOR_PARAM_TYPES);
                Object[] constructorArgs = new Object[]{context};
                constructor.setAccessible(true);
                return (LayoutDelegate) constructor.newInstance(constructorArgs);
            } catch (NoSuchMethodException e) {
                // Fall back to the no-arg constructor
                try {
                    Constructor constructor = layoutDelegate.getConstructor();
                    constructor.setAccessible(true);
                    return (LayoutDelegate) constructor.newInstance();
                } catch (NoSuchMethodException e1) {
                    // Chains the first NoSuchMethodException as the cause so both missing
                    // constructors show in the error.
                    e1.initCause(e);
                    throw new IllegalStateException(attrs.getPositionDescription()
                            + ": Error creating LayoutDelegate " + className, e1);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Unable to find LayoutDelegate " + className, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Could not instantiate the LayoutDelegate: " + className, e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Could not instantiate the LayoutDelegate: " + className, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Cannot access non-public constructor " + className, e);
        } catch (ClassCastException e) {
            throw new IllegalStateException(attrs.getPositionDescription()
                    + ": Class is not a LayoutDelegate " + className, e);
        }
    }


    /**
     * Saves the controller's track offset and, if the controller has a current clip, its row and
     * column; with no clip both stay -1.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedTimelineState state = new SavedTimelineState(superState);
        state.pendingOffset = getPendingScrollOffset();

        VideoClip selectedClip = mController.getCurrentClip();
        if (selectedClip != null) {
            state.row = selectedClip.row;
            state.column = selectedClip.column;
        }
        Logger.d(TAG, "onSaveInstanceState, mPendingScrollOffset=" + state.pendingOffset +
                ", mRow=" + state.row + ", mColumn=" + state.column);
        return state;
    }

    /**
     * Foreign states go straight to the superclass. Otherwise the saved offset goes to the
     * adapter, and a saved selection gets a delayed bounds update, because row views may not be
     * laid out yet at restore time.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedTimelineState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        mSaveState = (SavedTimelineState) state;
        super.onRestoreInstanceState(mSaveState.getSuperState());

        Logger.d(TAG, "onRestoreInstanceState, mPendingScrollOffset=" + mSaveState.pendingOffset +
                ", mRow=" + mSaveState.row + ", mColumn=" + mSaveState.column);

        mAdapter.setScrollOffset(mSaveState.pendingOffset);
        if (mSaveState.row == -1 || mSaveState.column == -1) {
            return;
        }
        delayUpdateBounds(this, mSaveState.row, mSaveState.column);
    }

    private boolean isVerticalScrollAllowed() {
        return mVerticalScrollAllowed || isDraggingSelectedClip();
    }

    private boolean isHorizontalScrollAllowed() {
        return mHorizontalScrollAllowed || isDraggingSelectedClip();
    }

    /**
     * Raw track offset from the controller, used both when saving state and as the live offset in
     * restorePendingScroll.
     */
    private float getPendingScrollOffset() {
        return mController.getTrackOffset();
    }

    /**
     * Track offset minus half the screen width. For example, an offset of 1500 with a half width
     * of 540 gives 960; the slider edge and alignment math measures against this value.
     */
    private float getCurrentScrolledOffset() {
        return mController.getTrackOffset() - ClipTimelineUtils.getHalfScreenWidth();
    }

    /**
     * Prefers the controller's live offset and falls back to the saved one only when the live one
     * is negative. For example, live -1 and saved 320 restores 320. When both are negative nothing
     * is scrolled.
     */
    private void restorePendingScroll() {
        // Current scrolled offset
        float currentScrolledOffset = getPendingScrollOffset();
        float pendingScrollOffset =
                mSaveState != null ? mSaveState.pendingOffset : -1;
        Logger.d(TAG, "pendingScroll, currentScrolledOffset=" + currentScrolledOffset +
                ", pendingScrollOffset=" + pendingScrollOffset);
        if ((currentScrolledOffset < 0 && pendingScrollOffset >= 0)) {
            currentScrolledOffset = pendingScrollOffset;
        }

        if (currentScrolledOffset < 0 && pendingScrollOffset < 0) {
            // Nothing to do
            Logger.d(TAG, "perform pending scroll when restoring state");
            return;
        }

        scrollToSavedClip();
        mAdapter.setScrollOffset(currentScrolledOffset);
    }

    /**
     * With no usable current clip it scrolls to row 0. Otherwise it scrolls to the clip's row and
     * schedules a bounds update so the slider lands on the clip once it is laid out.
     */
    private void scrollToSavedClip() {
        VideoClip clip = mController.getCurrentClip();
        if (clip == null || clip.row == -1 || clip.column == -1) {
            mLayoutManager.scrollToPositionWithOffset(0, mPendingScrollOffset);
            return;
        }

        mLayoutManager.scrollToPositionWithOffset(clip.row, mPendingScrollOffset);
        delayUpdateBounds(this, clip.row, clip.column);
    }

    /**
     * Also caches the completely visible range in the fields that drag handling reads, so this
     * must run on every panel scroll to keep those fields current.
     */
    private void dispatchScrollInfo(int dx, int dy) {
        TrackItemInfo scrollInfo = new TrackItemInfo();
        mFirstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        mLastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        scrollInfo.dx = dx;
        scrollInfo.dy = dy;
        scrollInfo.itemCount = mController.getRowCount();
        scrollInfo.firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        scrollInfo.firstCompletelyVisiblePosition = mFirstVisiblePosition;
        scrollInfo.lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
        scrollInfo.lastCompletelyVisiblePosition = mLastVisiblePosition;
        mController.onViewAction(this, scrollInfo);
    }

    /**
     * Each newly attached row view gives a failed delayed bounds update another chance.
     */
    private RecyclerView.OnChildAttachStateChangeListener mChildStateListener = new OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            redelayUpdatePositionViewBounds(view);
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {

        }
    };

    /**
     * Panel scrolls move the slider the opposite way, keeping it over the clip, and report the new
     * visible range to the controller.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollSliderBy(dx, dy);
            dispatchScrollInfo(dx, dy);
        }
    };

    /**
     * Listener attached to each row recycler. Dragging or settling starts the idle runnable. Going
     * idle clears that row's listeners and runs the runnable, which seeks to the current time.
     * Every state change also ends any selection whose slider state is 2.
     */
    private RecyclerView.OnScrollListener mRowScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    createScrollIdleRunnable();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    createScrollIdleRunnable();
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    // remove listener, and stop tracking
                    Logger.d(TAG, "onScrollStateChanged: remove listener and stop tracking");
                    removeScrollListeners(recyclerView);
                    runScrollIdleRunnable();
                    break;
            }
            finishSelectionState(2);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dx == 0 && dy == 0) {
                // Nothing to do
                return;
            }
            scrollAllBy(recyclerView, dx, dy);
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                return;
            }

            mController.notifyClipsChanged(TimelinePanel.this);
        }
    };

    /**
     * Runs for every event before children see it. It returns true only to swallow the gesture or
     * to take over a clip drag once the finger has moved past touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        // Lets through the synthetic cancel that cancelTouch and stopRecyclerTouch create, so it
        // is not treated as a real gesture.
        if (shouldInterceptTouchMotion(event)) {
            // Synthetic cancel event sent by cancelTouch()
            return false;
        }

        if (shouldInterceptTouch(event)) {
            // Not scrollable or multi-touch
            mAllowIgnoreCurrentEvent = true;
            return true;
        }

        // Every intercepted event reaches the gesture detector, which is where taps, double taps
        // and long presses start selection and drag.
        mGestureDetector.onTouchEvent(event);

        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mNeedResetScrollListeners = true;
                mTouchDownX = mDragStartX = x;
                mTouchDownY = mDragStartY = y;

                // Reset scrolling states
                stopAllScrolling();

                mController.onViewDrag(this);
                startSeekDrag(x, y);
                Logger.d(TAG, "onInterceptTouchEvent-action down");
                break;
            case MotionEvent.ACTION_MOVE:
                // Adding 0.5 before truncating rounds positive coordinates to the nearest pixel.
                // For example, x 10.6 gives 11, and with a start of 5.0 dx is 6.
                int dx = (int) ((int) (x + 0.5f) - mDragStartX);
                int dy = (int) ((int) (y + 0.5f) - mDragStartY);

                // Locks a direction only before RecyclerView starts dragging. At most one flag
                // becomes true, and neither does while movement stays within slop. For example, dx
                // 30, dy 5 and slop 16 allow horizontal only.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    mHorizontalScrollAllowed = Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > mTouchSlop;
                    mVerticalScrollAllowed = Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets drag state first, because it also ends a state-2 selection before the
                // seek time is read.
                resetDragState(x, y);
                long timestampUs = getSeekTimestampUsAfterActionUp();
                if (timestampUs != -1) {
                    dispatchTimestampAfterTouch(timestampUs);
                }
                Logger.d(TAG, "onInterceptTouchEvent, action up");
                break;
        }

        // Takes over the stream only when movement from the start point exceeds slop on either
        // axis and a clip is being seek-dragged or drag-moved.
        return (Math.abs(x - mDragStartX) > mTouchSlop ||
                Math.abs(y - mDragStartY) > mTouchSlop) && isDraggingSelectedClip();
    }

    /**
     * Matches cancel events whose coordinates are at or below -1.0737418E9 on both axes, which
     * includes the -2.1474836E9 cancels this class synthesizes.
     */
    private boolean shouldInterceptTouchMotion(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_CANCEL && event.getX() <= -1.0737418E9f &&
                event.getY() <= -1.0737418E9f;
    }

    /**
     * Swallows the gesture when scrolling is off, for example during the seek easing animation, or
     * when more than one pointer is down.
     */
    private boolean shouldInterceptTouch(MotionEvent event) {
        return !mScrollable || event.getPointerCount() > 1;
    }

    /**
     * Receives only the events after onInterceptTouchEvent returned true. It applies each move to
     * the slider and the track, and on release commits the drag or trim.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int action = event.getActionMasked();
        // A swallowed gesture, or one with no valid clip, is only tracked until it ends. On
        // release it clears the swallow flag, ends a state-2 selection and seeks to the current
        // time.
        if (!isValidClip(mSelectedClip) || mAllowIgnoreCurrentEvent) {
            Logger.d(TAG, "onTouchEvent ignore event" +
                    ", action=" + action +
                    ", mSelectedRow=" + getClipRow(mSelectedClip) +
                    ", mSelectedColumn=" + getClipColumn(mSelectedClip) +
                    ", mAllowIgnoreCurrentEvent=" + mAllowIgnoreCurrentEvent);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mAllowIgnoreCurrentEvent = false;
                updateClipAt(x, y);
                finishSelectionState(2);
                dispatchTimestampAfterTouch(mController.getCurrentTime());
            }
            return;
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The commit must run before resetDragState, because finishDragSlider reads
                // mSwapTargetClip and resetDragState sets it to null.
                finishDragSlider(x, y);
                resetDragState(x, y);
                Logger.d(TAG, "onTouchEvent, action up");
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous move, since mTouchDownX and mTouchDownY
                // are updated below, so each event contributes only its own increment.
                float dx = x - mTouchDownX;
                float dy = y - mTouchDownY;
                float dragStartX0 = mDragStartX;
                float dragStartY0 = mDragStartY;
                dragSliderAndTrack(x, y, dx, dy);
                // Runs one auto-scroll step right away. If it scrolled, the runnable reposts
                // itself every frame until the finger leaves the edge zone.
                mScrollRunnable.setPendingDelta(x, y);
                removeCallbacks(mScrollRunnable);
                mScrollRunnable.run();

                mTouchDownX = x;
                mTouchDownY = y;

                ViewCompat.postInvalidateOnAnimation(this);
                break;
        }
    }

    /**
     * Applies one move to the slider. In drag mode it moves the slider horizontally and pins its
     * top to the swap target's row. In seek mode it resizes the slider and reports the new offset.
     */
    private void dragSliderAndTrack(float x0, float y0, float dx, float dy) {
        if (0 <= y0 && y0 <= getHeight()) {
            // The first time the finger leaves the selected clip's item bounds while dragging, the
            // clip is unlocked from its place and its neighbors are refreshed. This only happens
            // while the finger is within the panel's height.
            if (mCanDragClip && mDragController.isDragSlider() && mSelectedClip.itemBounds != null &&
                    !mSelectedClip.itemBounds.contains(x0, y0)) {
                // Dragged out of the lock area
                mCanDragClip = false;
                mSelectedClip.updateNeighbors(mController, true);
            }
        }

        DragParams params = buildTouchParams(x0, y0, dx, dy);
        if (mDragController.isDragSlider()) {
            if (mSwapTargetClip != null && mSwapTargetClip.drawBounds != null) {
                // Dragging is flagged only when auto-scroll is enabled, the finger is at or above
                // the top, and the last completely visible row is the last row.
                // finishDragAndGetTimestamp then inserts the clip as a new row instead of swapping
                // it.
                mDragController.setDragging(mAutoScrollEnabled && y0 <= 0 && mLastVisiblePosition >=
                        mController.getRowCount() - 1);
                mDragController.setTop(mSwapTargetClip.drawBounds.top);
            }
            mDragController.offset(params.offsetX, 0f);
        } else if (mDragController.isSeekSlider()) {
            // The seek-start runnable fires only on the first seek move, then the slider bounds
            // are reported to the controller.
            mDragController.drag(params.offsetX, params.trackScrollOffset);
            runSeekStartRunnable();
            updateSeekSliderBounds();
            dispatchClipDragOffset(params.sliderScrollOffset + params.trackScrollOffset);
        }
    }

    /**
     * While the clip is still locked and its snapped range overlaps its neighbors, horizontal
     * deltas are summed; otherwise the sum restarts at 0. A sum beyond the left padding unlocks
     * the clip. For example, with padding 40, moves of 15, 15 and 15 reach 45 and unlock it on the
     * third move.
     */
    private void updateDragDistance(DragParams params, long leftTimestampUs, long rightTimestampUs) {
        int row = mSelectedClip.row;
        int column = mSelectedClip.column;
        if (mCanDragClip && mController.hasOverlap(leftTimestampUs, rightTimestampUs, row, column)) {
            mAccScrollUs += params.dx;
        } else {
            mAccScrollUs = 0;
        }
        if (Math.abs(mAccScrollUs) > mController.getLeftPadding()) {
            mCanDragClip = false;
            mSelectedClip.updateNeighbors(mController, true);
        }
    }

    /**
     * Only acts in drag mode. It clamps y into the panel, converts the slider's snapped edges to
     * times, finds the row under the finger, and picks the target column along with the slider
     * color.
     */
    private void updateDragDelta(DragParams params) {
        if (mDragController.isDragSlider()) {
            float y0 = Math.max(0, Math.min(params.y, getHeight()));

            float leftCalcOffset = computeSnapLeft(params.sliderScrollOffset, params.trackScrollOffset);
            float rightCalcOffset = computeSnapRight(params.sliderScrollOffset, params.trackScrollOffset);

            long leftTimestampUs = mController.pixelToTime(leftCalcOffset);
            long rightTimestampUs = mController.pixelToTime(rightCalcOffset);

            // findClipAt keeps the previous target when the finger is outside the panel's height
            // or still inside its line bounds, so the target does not flicker between rows.
            mSwapTargetClip = findClipAt(mSwapTargetClip, params.x, y0, true);
            int targetRow = mSwapTargetClip.row;

            // Staying in the same row with both snapped edges inside the neighbor limits keeps the
            // original column. Ceil and floor let fractional pixels sit on a limit without
            // counting as a crossing. Any other position asks the controller for an insert index.
            if (targetRow == mSelectedClip.row &&
                    Math.ceil(leftCalcOffset) >= mSelectedMinOffset &&
                    Math.floor(rightCalcOffset) <= mSelectedMaxOffset) {
                mSwapTargetClip.column = mSelectedClip.column;
                updateDragDistance(params, leftTimestampUs, rightTimestampUs);
            } else {
                mSwapTargetClip.column = mController.getInsertIndex(
                        mSwapTargetClip.row, leftTimestampUs, rightTimestampUs, mSelectedClip.clipItem);
            }

            // A negative column with the finger below the top edge means no valid slot, shown with
            // the stroke color; otherwise the fill color is used.
            if (mSwapTargetClip.column < 0 && params.y > 0) {
                // Outside the external track line
                mDragController.setColor(mSelectedClip.colors.strokeColor);
            } else {
                mDragController.setColor(mSelectedClip.colors.fillColor);
            }
        }
    }

    /**
     * Only runs while the slider has no width. It builds a minimum-width rectangle from the clip's
     * on-screen bounds, anchored to the right edge for a start thumb and to the left edge
     * otherwise. For example, a clip at 100..400 with a minimum of 30 gives 370..400 for the start
     * thumb.
     */
    private void ensureSliderBounds() {
        if (mDragController.getWidth() > 0) {
            return;
        }
        int row = mSelectedClip.row;
        int column = mSelectedClip.column;
        float minWidth = mController.getMinClipWidth();
        RectF clipBounds = computeClipBounds(findClipViewHolder(row, column), row, column);
        if (clipBounds != null) {
            RectF sliderBounds = new RectF(clipBounds);
            if (mDragController.isSeekStart()) {
                sliderBounds.left = sliderBounds.right - minWidth;
            } else {
                sliderBounds.right = sliderBounds.left + minWidth;
            }
            mDragController.setBounds(sliderBounds);
        }
    }

    /**
     * Order matters: bounds are ensured first so width and offsets are valid, and updateDragDelta
     * runs before the drag deltas so mSwapTargetClip is current. offsetX is then chosen by
     * whichever slider mode is active.
     */
    private DragParams buildTouchParams(float x, float y, float dx, float dy) {
        ensureSliderBounds();
        DragParams params = new DragParams();
        params.x = x;
        params.y = y;
        params.dx = dx;
        params.dy = dy;
        params.trackScrollOffset = getTrackScrollOffset();
        params.sliderScrollOffset = getSliderOffsetFromClip();
        params.sliderWidth = mDragController.getWidth();
        updateDragDelta(params);
        if (mDragController.isSeekStart()) {
            params.offsetX = computeSeekStartDelta(params);
        }
        if (mDragController.isSeekEnd()) {
            params.offsetX = computeSeekEndDelta(params);
        }
        if (mDragController.isDragSlider()) {
            params.offsetX = computeDragDx(params);
            params.offsetY = computeDragDy(params);
        }
        return params;
    }

    /**
     * For example, with width 100 and minimum 30, a rightward delta of 80 would leave 20, so it is
     * cut to 70. A leftward delta of -25 with only 10 pixels of left gap is cut to -10.
     */
    private float computeSeekStartDelta(DragParams params) {
        float dx = params.dx;
        float minWidth = mController.getMinClipWidth();
        float offset = params.sliderScrollOffset + params.trackScrollOffset;
        float leftSpace = mSelectedClip.leftGap + offset;
        float delta = computeSliderEdge(mSelectedClip.startX + offset, dx);
        if (params.dx > 0) {
            // Keep the minimum slider width
            if (params.sliderWidth - delta < minWidth) {
                delta = params.sliderWidth - minWidth;
            }
        } else if (leftSpace + delta < 0) {
            delta = -leftSpace;
        }
        return delta;
    }

    /**
     * For example, with width 100 and minimum 30, a leftward delta of -80 would leave 20, so it
     * becomes -70. A rightward delta of 20 with a right gap of 12 becomes 12.
     */
    private float computeSeekEndDelta(DragParams params) {
        float dx = params.dx;
        float minWidth = mController.getMinClipWidth();
        float offset = params.sliderScrollOffset + params.trackScrollOffset;
        float rightSpace = mSelectedClip.rightGap - offset;
        float delta = computeSliderEdge(mSelectedClip.endX + offset, dx);
        if (params.dx < 0) {
            // Keep the minimum slider width
            if (params.sliderWidth + delta < minWidth) {
                return minWidth - params.sliderWidth;
            }
        } else if (rightSpace - delta < 0) {
            return rightSpace;
        }
        return delta;
    }

    /**
     * Moving left, the aligned delta is limited so the clip never passes the free space before it.
     */
    private float computeDragLeftDelta(DragParams params) {
        float dx = params.dx;
        float offset = params.sliderScrollOffset + params.trackScrollOffset;
        float leftSpace = mSelectedClip.leftGap + offset;
        float delta = computeAlignedOffset(mSelectedClip.startX + offset,
                mSelectedClip.endX + offset, dx);
        return leftSpace + delta < 0 ? -leftSpace : delta;
    }

    /**
     * Moving right, the aligned delta is limited so the clip never passes the free space after it.
     */
    private float computeDragRightDelta(DragParams params) {
        float dx = params.dx;
        float offset = params.sliderScrollOffset + params.trackScrollOffset;
        float rightSpace = mSelectedClip.rightGap - offset;
        float delta = computeAlignedOffset(mSelectedClip.startX + offset,
                mSelectedClip.endX + offset, dx);
        return rightSpace - delta < 0 ? rightSpace : delta;
    }

    /**
     * Negative dx uses the left limit, positive dx the right limit, and zero stays zero.
     */
    private float computeDragDx(DragParams params) {
        float dx = params.dx;
        float delta = params.dx < 0 ? computeDragLeftDelta(params) : dx;
        return params.dx > 0 ? computeDragRightDelta(params) : delta;
    }

    /**
     * Vertical drag scroll is rate-limited to one step per controller frame duration; the first
     * call is always allowed. A step moves one row gap down when y is below the panel and up when
     * it is above. For example, with 16 ms frames, calls at 0, 10 and 20 ms step at 0 and 20.
     */
    private float computeDragDy(DragParams params) {
        float y = params.y;
        long currentMillis = System.currentTimeMillis();
        long deltaMillis = mLastAutoScrollMillis == Long.MIN_VALUE ? 0 :
                currentMillis - mLastAutoScrollMillis;
        float scrollY = 0;
        // Vertical auto scroll runs at a fixed interval
        if (mLastAutoScrollMillis == Long.MIN_VALUE || deltaMillis >= mController.getFrameDurationMs()) {
            mLastAutoScrollMillis = currentMillis;
            if (y > getHeight()) {
                scrollY = mController.getRowGap();
            } else if (y < 0) {
                scrollY = -mController.getRowGap();
            }
        }
        return scrollY;
    }

    /**
     * Returns -1 without changing anything when there is no target. Otherwise it inserts or swaps
     * the clip and returns the current time as the seek target.
     */
    private long finishDragAndGetTimestamp(float trackScrollOffset) {
        if (mSwapTargetClip == null) {
            return -1;
        }

        if (mDragController.isDragging()) {
            insertClipAtDrag(trackScrollOffset);
        } else {
            swapDraggedClip(trackScrollOffset);
        }
        return mController.getCurrentTime();
    }

    /**
     * Clears the scroll listeners of the clip under the point, if a valid one is there.
     */
    private void updateClipAt(float x, float y) {
        ClipInfo item = findClipAt(null, x, y, false);
        if (!isClipEditable(item)) {
            return;
        }
        item.clearScrollListeners();
    }

    /**
     * Skipped while a row scroll is still active, leaving its listeners in place until it goes
     * idle.
     */
    private void updateClipIfNotScrolling(float x, float y) {
        if (mScrollStateIdleRunnable != null) {
            return;
        }

        updateClipAt(x, y);
    }

    /**
     * Performs one edge auto-scroll step and returns true if anything scrolled, which keeps
     * ScrollRunnable reposting. The controller's minimum x is both the width of the horizontal
     * edge zone and the base speed. Horizontal scrolling needs mostly horizontal motion inside
     * that zone; vertical scrolling needs mostly vertical motion with the finger outside the
     * panel.
     */
    boolean autoScrollForTouch(float x, float y) {
        if (mSelectedClip == null) {
            mDragTimestampMillis = Long.MIN_VALUE;
            return false;
        }

        float deltaX = x - mDragStartX;
        float deltaY = y - mDragStartY;
        float slop = Math.abs(deltaX) - Math.abs(deltaY);
        float threshold = mController.getMinX();
        float scrollX, scrollY;
        scrollX = scrollY = 0;
        float edgeDeltaX = 0;
        float edgeDeltaY = 0;

        long currentMillis = System.currentTimeMillis();
        long deltaMillis = mDragTimestampMillis == Long.MIN_VALUE ? 0 :
                currentMillis - mDragTimestampMillis;

        // Detect dragging near the edges
        if (slop > 0 && isHorizontalScrollAllowed()) {
            // Horizontal drag
            if (deltaX < 0 && x < threshold) {
                // Horizontal scrolling to left
                scrollX = -threshold;
                edgeDeltaX = x - threshold;
            } else if (deltaX > 0 && x > getWidth() - threshold) {
                // Horizontal scrolling to right
                scrollX = threshold;
                edgeDeltaX = x - (getWidth() - threshold);
            }
        }

        if (slop < 0 && isVerticalScrollAllowed()) {
            // Vertical drag
            if (deltaY < 0 && y < 0) {
                // Vertical scrolling to top
                scrollY = -threshold;
                edgeDeltaY = y - threshold;
            } else if (deltaY > 0 && y > getHeight()) {
                // Vertical scrolling to bottom
                scrollY = threshold;
                edgeDeltaY = y - (getHeight() - threshold);
            }
        }

        // deltaMillis is the current time minus the stored start, so adding it moves the stored
        // start to now whenever the finger is outside the panel. While the start is unset,
        // deltaMillis is 0 and it stays unset.
        if (!(x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight())) {
            mDragTimestampMillis += deltaMillis;
        }

        // The controller turns the edge distance, the view size and the elapsed milliseconds into
        // the actual scroll distance.
        if (scrollX != 0) {
            scrollX = mController.getScrollDelta(
                    TimelinePanel.this, threshold, edgeDeltaX, getWidth(), deltaMillis);
        }
        if (scrollY != 0) {
            scrollY = mController.getScrollDelta(
                    TimelinePanel.this, threshold, edgeDeltaY, getHeight(), deltaMillis);
        }

        // With no scroll the timer is cleared and false ends the reposting loop.
        if (scrollX == 0 && scrollY == 0) {
            mDragTimestampMillis = Long.MIN_VALUE;
            return false;
        }

        if (mDragTimestampMillis == Long.MIN_VALUE) {
            mDragTimestampMillis = currentMillis;
        }

        if (mDragController.isDragSlider()) {
            mController.notifyClipsChanged(this);
        }

        // Feeds the scroll amounts through the same pipeline as a finger move, so drag and trim
        // clamps also limit auto-scroll. In seek mode the slider only follows the track offset.
        DragParams params = buildTouchParams(x, y, scrollX, scrollY);
        if (mDragController.isSeekSlider()) {
            mDragController.drag(0, params.trackScrollOffset);
        }

        // The int casts truncate toward zero, so a step of 3.7 pixels scrolls 3.
        scrollAllBy(this, (int) params.offsetX, (int) params.offsetY);

        return true;
    }

    /**
     * Commits the gesture when a selection, its line bounds and the slider bounds all exist. Drag
     * mode moves or inserts the clip, seek mode applies the trim, and any resulting time (not -1)
     * refreshes the dense line and seeks there.
     */
    private void finishDragSlider(float x, float y) {
        if (mSelectedClip == null || mSelectedClip.lineBounds == null ||
                mDragController.getDisplayBounds() == null) {
            Logger.d(TAG, "finishedDragSlider failed");
            return;
        }

        float trackScrollOffset = getTrackScrollOffset();
        float sliderScrollOffset = getSliderOffsetFromClip();
        float offset = sliderScrollOffset + trackScrollOffset;
        long seekToPositionUs = -1;
        if (mDragController.isDragSlider()) {
            seekToPositionUs = finishDragAndGetTimestamp(offset);
        }

        if (mDragController.isSeekSlider()) {
            seekToPositionUs = applySeekOffset(offset);
        }

        if (seekToPositionUs != -1) {
            mTrackHelper.notifyListener();
            dispatchTimestampAfterTouch(seekToPositionUs);
        }
        Logger.d(TAG, "trackScrollOffset=" + trackScrollOffset +
                ", sliderScrollOffset=" + sliderScrollOffset + ", seekToPositionUs=" + seekToPositionUs);
    }

    /**
     * Clears gesture state. Both timers go back to Long.MIN_VALUE so the next gesture's first
     * auto-scroll and vertical step are neither throttled nor given a stale elapsed time.
     */
    private void resetDragState(float x, float y) {
        mTouchDownX = mDragStartX = x;
        mTouchDownY = mDragStartY = y;
        mDragTimestampMillis = Long.MIN_VALUE;
        mLastAutoScrollMillis = Long.MIN_VALUE;
        updateClipIfNotScrolling(x, y);
        finishSelectionState(2);

        mSwapTargetClip = null;
        mCanDragClip = true;
        mSizeHelper.reset();

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Reports the slider's active bounds for the selected clip to the controller; it does nothing
     * without bounds or a valid clip.
     */
    private void updateSeekSliderBounds() {
        Rect activeBounds = mDragController.getActiveBounds();
        if (activeBounds == null) {
            return;
        }
        if (!isValidClip(mSelectedClip)) {
            return;
        }
        mController.dispatchDrag(
                this, mSelectedClip.row, mSelectedClip.column, activeBounds.left, activeBounds.top);
    }

    /**
     * Tap selection: it hit-tests the point, puts the slider in state 3 over a valid clip, and
     * forwards the tap with that clip's row and column.
     */
    private void dispatchSelectedClip(MotionEvent event, float x, float y) {
        mSelectedClip = findClipAt(null, x, y, false);
        if (isValidClip(mSelectedClip)) {
            selectClipWithState(mSelectedClip, 3);
            mController.dispatchTouch(
                    this,
                    event,
                    mSelectedClip.row,
                    mSelectedClip.column);
        }
        String msg = "dispatchSelectedClipChanged" +
                ", row=" + getClipRow(mSelectedClip) +
                ", column=" + getClipColumn(mSelectedClip) +
                ", selectedClipItem=" + getClipContent(mSelectedClip);
        Logger.d(TAG, msg);
    }

    /**
     * The pending seek time and the row and column are read before finishSelectionState, because
     * the clamp and the dispatch both need the selection that call may clear.
     */
    private void dispatchClipUnselectedEvent(MotionEvent event) {
        mPendingSeekTimestampUs = clampSeekTimestamp(mController.getCurrentTime());
        int row = mSelectedClip != null ? mSelectedClip.row : -1;
        int column = mSelectedClip != null ? mSelectedClip.column : -1;
        finishSelectionState(3);
        mController.dispatchTouchUp(
                this,
                event,
                row, column);
    }

    /**
     * Starts a trim only when seeking is enabled and the slider is in its selected state, and only
     * if the touch hits a thumb. The clip is found again under the slider's center, its row view
     * is hidden so the slider stands in for it, and the seek-start runnable waits for the first
     * move.
     */
    private void startSeekDrag(float x, float y) {
        if (!mSeekClipEnabled || !mDragController.isSelectedSlider()) {
            return;
        }
        mDragController.selectThumbAt(x, y);
        if (!mDragController.isSeekSlider()) {
            return;
        }

        mDragTimestampMillis = Long.MIN_VALUE;
        mSeekStartTimestampUs = mController.getCurrentTime();

        updateClipAt(x, y);
        RectF displayBounds = mDragController.getDisplayBounds();
        float centerX = displayBounds.centerX();
        float centerY = displayBounds.centerY();
        mSelectedClip = findClipAt(null, centerX, centerY,
                false);

        if (isValidClip(mSelectedClip)) {
            int sliderState = mDragController.getState();

            mSelectedClip.targetHolder.itemView.setAlpha(0f);
            selectClipWithState(mSelectedClip, sliderState);
            // Update 'seek clip start' by seek slider drag
            createSeekStartRunnable();

            ViewCompat.postInvalidateOnAnimation(TimelinePanel.this);
        }

        Logger.d(TAG, "dispatchSeekClipStarted" +
                ", When the slider is selected, you can see the slider" +
                ", stateType=" + SliderParams.stateName(mDragController.getState()));
    }

    private void dispatchClipDragOffset(float offset) {
        if (!isValidClip(mSelectedClip)) {
            return;
        }
        mController.dispatchSeekClip(
                this, mSelectedClip.row, mSelectedClip.column, offset, mDragController.isSeekStart());
    }

    /**
     * Asks the controller to commit the trim and caps the result at the maximum duration. It
     * redraws the row and, when the new time differs from the current time, animates the scroll by
     * that difference in pixels.
     */
    private long applySeekOffset(float offset) {
        long timestampUs = Math.min(mController.getMaxDuration(), mController.finishSeekClip(
                TimelinePanel.this, mSelectedClip.row, mSelectedClip.column, offset,
                mDragController.isSeekStart()));

        mAdapter.notifyItemChanged(mSelectedClip.position);

        long newTimestampUs = timestampUs - mController.getCurrentTime();
        float offsetPx = ClipTimelineUtils.microsToPixels(newTimestampUs);
        if (offsetPx != 0f) {
            animateAfterSeekFinished(offsetPx);
        } else {
            Logger.d(TAG, String.format(Locale.ENGLISH,
                    "Offset is %s, diff timestamp is %s, no need to do seek easing animation", offsetPx, newTimestampUs));
        }
        return timestampUs;
    }

    /**
     * A time from 10,000 µs before a clip's start up to its start moves to start + 10,000; a time
     * from its end up to 10,000 µs after moves to end - 10,000. The result is never below 0. For
     * example, with start 2,000,000, 1,995,000 becomes 2,010,000. Without a valid selection the
     * input is returned unchanged.
     */
    private long clampSeekTimestamp(long timestampUs) {
        if (!isValidClip(mSelectedClip)) {
            return timestampUs;
        }

        long left = mSelectedClip.clipItem.getStartTime();
        long right = mSelectedClip.clipItem.getEndTime();

        long clampedUs = timestampUs;
        if (timestampUs >= left - EASING_DURATION_US && timestampUs <= left) {
            clampedUs = left + EASING_DURATION_US;
        }
        if (timestampUs <= right + EASING_DURATION_US && timestampUs >= right) {
            clampedUs = right - EASING_DURATION_US;
        }
        return Math.max(0, clampedUs);
    }

    /**
     * Any time at or before the start becomes start + 10,000 µs, and any time at or after the end
     * becomes end - 10,000 µs. It needs a selected clip, so callers check validity first.
     */
    private long clampToLeftEdge(long timestampUs) {
        long left = mSelectedClip.clipItem.getStartTime();
        long right = mSelectedClip.clipItem.getEndTime();
        long clampedUs = timestampUs;
        if (timestampUs <= left) {
            clampedUs = left + EASING_DURATION_US;
        }
        if (timestampUs >= right) {
            clampedUs = right - EASING_DURATION_US;
        }
        return clampedUs;
    }

    /**
     * mScrollable doubles as the running flag. Clearing it makes shouldInterceptTouch swallow
     * gestures until the 100 ms animation ends, and a second call meanwhile is ignored.
     */
    private void animateAfterSeekFinished(float offset) {
        if (!mScrollable) {
            Logger.d(TAG, "The animation is already running, ignore this operation");
            return;
        }

        Logger.d(TAG, "animateAfterSeekClipFinished, offset=" + offset);

        mScrollable = false;
        enableSeekScroll();

        // ScrollProperty converts the animator's absolute values from 0 to the rounded offset into
        // incremental scrollAllBy calls.
        ObjectAnimator animator = ObjectAnimator.ofInt(
                this, new ScrollProperty("scroll"), 0, Math.round(offset)).setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mScrollable = true;
                mDragController.notifyListener();
            }
        });
        animator.start();
    }

    /**
     * A y outside the panel returns prev unchanged, which may be null. A point still inside prev's
     * line bounds also keeps prev; otherwise a fresh hit test builds a new ClipInfo.
     */
    private ClipInfo findClipAt(@Nullable ClipInfo prev, float x, float y, boolean ignoreEdge) {
        if (y < 0 || y > getHeight()) {
            return prev;
        }

        if (prev == null || prev.lineBounds == null || !prev.lineBounds.contains(x, y)) {
            // Find invoked item
            return new ClipInfo(this, mController, x, y, ignoreEdge);
        }

        return prev;
    }

    /**
     * Hit-tests at the gesture's start point rather than the current one, so the clip under the
     * original press is the one dragged. It records the neighbor limits, hides the clip view and
     * puts the slider in state 2.
     */
    private void startDragClip(float x, float y) {
        resetClipAlpha(mSelectedClip);

        mSelectedClip = findClipAt(null, mDragStartX, mDragStartY, true);
        if (!isValidClip(mSelectedClip)) {
            return;
        }
        // Set min and max offsets
        mSelectedMinOffset = mSelectedClip.prevEndX;
        mSelectedMaxOffset = mSelectedClip.nextStartX;

        mSelectedClip.targetHolder.itemView.setAlpha(0f);
        selectClipWithState(mSelectedClip, 2);

        mController.dispatchClick(
                this, mSelectedClip.row, mSelectedClip.column);

        updateClipAt(x, y);

        ViewCompat.postInvalidateOnAnimation(TimelinePanel.this);
    }

    /**
     * Moves the clip to a row index equal to the row count, column 0, then announces an inserted
     * row at the clip's old row and refreshes every row.
     */
    private void insertClipAtDrag(float offset) {
        mController.moveClip(
                this,
                mSelectedClip.row, mSelectedClip.column,
                mController.getRowCount(), 0,
                offset,
                0);

        mAdapter.notifyItemInserted(mSelectedClip.row);
        mAdapter.notifyItemRangeChanged(0, mController.getRowCount());
    }

    /**
     * A same-row swap redraws one row. Otherwise the range spans both rows inclusive; for example,
     * positions 2 and 5 refresh 4 rows starting at 2. A target without a row and column only logs.
     */
    private void swapDraggedClip(float offset) {
        if (mSwapTargetClip.row != -1 && mSwapTargetClip.column != -1) {
            mController.moveClip(TimelinePanel.this,
                    mSelectedClip.row, mSelectedClip.column,
                    mSwapTargetClip.row, mSwapTargetClip.column,
                    offset,
                    0);

            if (mSelectedClip.row == mSwapTargetClip.row) {
                mAdapter.notifyItemChanged(mSelectedClip.position);
            } else {
                mAdapter.notifyItemRangeChanged(
                        Math.min(mSelectedClip.position, mSwapTargetClip.position),
                        Math.abs(mSelectedClip.position - mSwapTargetClip.position) + 1);
            }
        } else {
            Logger.d(TAG, "draggedChangePosition failed" +
                    ", targetSwapRow=" + mSwapTargetClip.row +
                    ", targetSwapColumn=" + mSwapTargetClip.column);
        }
    }

    /**
     * Restores full alpha on the stored holder and also on whatever holder now shows that row and
     * column, which may differ after rebinding.
     */
    private void resetClipAlpha(ClipInfo info) {
        if (info == null || info.targetHolder == null || info.targetHolder.itemView == null) {
            return;
        }
        info.targetHolder.itemView.setAlpha(1f);

        if (!info.isValid()) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = findClipViewHolder(info.row, info.column);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.setAlpha(1f);
        }
    }

    /**
     * A seek slider always returns to state 3 and keeps its selection. Otherwise the selection is
     * cleared only when the slider's state equals stateMode, so callers passing 2 end only a
     * drag-style selection and callers passing 3 end only a tap selection.
     */
    private void finishSelectionState(int stateMode) {
        resetClipAlpha(mDragController.getRenderer());

        if (mDragController.isSeekSlider()) {
            mDragController.setState(3);
            Logger.d(TAG, "The slider is in the seek state and reset to the selected state");
            return;
        }

        if (mSelectedClip == null) {
            return;
        }

        if (mDragController.getState() != stateMode) {
            return;
        }

        if (mDragController.getDisplayBounds() != null) {
            mDragController.setBounds(null);
            ViewCompat.postInvalidateOnAnimation(TimelinePanel.this);
        }

        if (mDragController.getRenderer() != mSelectedClip) {
            resetClipAlpha(mSelectedClip);
        }

        mSelectedClip = null;
        mDragController.setRenderer(null);
        mDragController.setDragging(false);
        mDragController.setState(-1);
    }

    /**
     * Used while smooth-scrolling to a row so only vertical movement is allowed.
     */
    private void disableSeekScroll() {
        mHorizontalScrollAllowed = false;
        mVerticalScrollAllowed = true;
    }

    private void enableSeekScroll() {
        mHorizontalScrollAllowed = true;
        mVerticalScrollAllowed = false;
    }

    /**
     * Expresses the edge relative to the scrolled offset and lets the lock detector decide how
     * much of the delta to apply.
     */
    private float computeSliderEdge(float offset, float scrollOffset) {
        float currentScrolledOffset = getCurrentScrolledOffset();
        float newOffset = offset - currentScrolledOffset;
        return mSizeHelper.filterDelta(scrollOffset, newOffset);
    }

    /**
     * Aligns to whichever clip edge is nearer the scrolled offset. For example, with the offset at
     * 500, left 480 and right 700, the left edge wins and newOffset is -20.
     */
    private float computeAlignedOffset(float leftEdge, float rightEdge, float deltaOffset) {
        float currentScrolledOffset = getCurrentScrolledOffset();
        float alignedEdge = Math.abs(leftEdge - currentScrolledOffset) >
                Math.abs(rightEdge - currentScrolledOffset) ? rightEdge : leftEdge;
        float newOffset = alignedEdge - currentScrolledOffset;
        return mSizeHelper.filterDelta(deltaOffset, newOffset);
    }

    /**
     * The slider's displacement from the clip's line bounds: measured at the center when dragging,
     * the left edge for a start thumb and the right edge for an end thumb. It is 0 in any other
     * mode.
     */
    private float getSliderOffsetFromClip() {
        float sliderScrollOffset = 0;
        if (mDragController.isDragSlider()) {
            sliderScrollOffset = mDragController.getDisplayBounds().centerX() - mSelectedClip.lineBounds.centerX();
        } else if (mDragController.isSeekStart()) {
            sliderScrollOffset = mDragController.getDisplayBounds().left -
                    mSelectedClip.lineBounds.left;
        } else if (mDragController.isSeekEnd()) {
            sliderScrollOffset = mDragController.getDisplayBounds().right -
                    mSelectedClip.lineBounds.right;
        }
        return sliderScrollOffset;
    }

    /**
     * Pixels for the time that has passed since the gesture started, which is how far the track
     * moved under the slider.
     */
    private float getTrackScrollOffset() {
        return mController.timeToPixel(
                mController.getCurrentTime() - mSeekStartTimestampUs);
    }

    /**
     * The left edge is clamped at 0 so a clip dragged past the track start maps to time zero.
     */
    private float computeSnapLeft(float deltaOffset, float targetOffset) {
        return Math.max(0, mSelectedClip.startX + deltaOffset + targetOffset);
    }

    private float computeSnapRight(float deltaOffset, float targetOffset) {
        return mSelectedClip.endX + deltaOffset + targetOffset;
    }

    /**
     * Re-finds the clip at the center of its live bounds and selects it in state 3. The bounds are
     * returned, or null when the row or item view is not laid out, so callers can retry.
     */
    private RectF updateClipBoundsAt(int row, int column) {
        resetClipAlpha(mSelectedClip);
        RectF bounds = computeClipBounds(findClipViewHolder(row, column), row, column);
        if (bounds != null) {
            mSelectedClip = findClipAt(null, bounds.centerX(), bounds.centerY(), false);
            if (isValidClip(mSelectedClip)) {
                selectClipWithState(mSelectedClip, 3);
                Logger.d(TAG, "updateRequestPositionViewBounds" +
                        ", row=" + getClipRow(mSelectedClip) +
                        ", column=" + getClipColumn(mSelectedClip) +
                        ", viewBounds=" + getClipBounds(mSelectedClip));
            }
        }
        return bounds;
    }

    /**
     * Clears a tap selection, then selects the clip at row and column. A row outside the
     * completely visible range is smooth-scrolled into view with horizontal scrolling locked. A
     * one-shot idle listener then unlocks it, removes itself and selects the clip.
     */
    private void scrollToClip(int row, int column) {
        finishSelectionState(3);

        int first = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = mLayoutManager.findLastCompletelyVisibleItemPosition();

        RectF bounds = updateClipBoundsAt(row, column);
        if (row < first || row > last) {
            // Allow only vertical scrolling until the row is reached
            disableSeekScroll();

            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState != SCROLL_STATE_IDLE) {
                        return;
                    }
                    enableSeekScroll();
                    recyclerView.removeOnScrollListener(this);
                    updateClipBoundsAt(row, column);
                }
            });
            smoothScrollToPosition(row);
        } else {
            // The row is visible but its item view is not laid out yet, so selection is retried a
            // few frames later.
            if (bounds == null) {
                delayUpdateBounds(TimelinePanel.this, row, column);
            }
        }
    }

    /**
     * Looks up the row recycler and its child at the column position; it returns null if either is
     * missing.
     */
    private RecyclerView.ViewHolder findClipViewHolder(int row, int column) {
        RecyclerView dragRecyclerView = findRowRecycler(row);
        if (dragRecyclerView != null && dragRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) dragRecyclerView.getLayoutManager());
            View dragView = linearLayoutManager.findViewByPosition(column);
            return dragView == null ? null : dragRecyclerView.getChildViewHolder(dragView);
        }
        return null;
    }

    /**
     * The row helper gives bounds inside the row, which are shifted by the row recycler's top into
     * panel coordinates.
     */
    private RectF computeClipBounds(RecyclerView.ViewHolder holder, int row, int column) {
        RecyclerView dragRecyclerView = findRowRecycler(row);
        if (dragRecyclerView == null || holder == null) {
            return null;
        }

        RectF recyclerBounds = new RectF(dragRecyclerView.getLeft(),
                dragRecyclerView.getTop(), dragRecyclerView.getRight(), dragRecyclerView.getBottom());
        RectF bounds = TrackUtils.calculateLineItemRect(mController, dragRecyclerView, holder, row, column);
        if (bounds != null) {
            bounds.offset(0, recyclerBounds.top);
        }
        return bounds;
    }

    /**
     * Returns -1 while a row scroll is active so no seek happens. Otherwise it consumes the
     * pending tap time, falling back to the current time when none was set.
     */
    private long getSeekTimestampUsAfterActionUp() {
        if (mScrollStateIdleRunnable != null) {
            return -1;
        }

        long timestampUs = mPendingSeekTimestampUs;
        mPendingSeekTimestampUs = -1;
        return timestampUs == -1 ? mController.getCurrentTime() : timestampUs;
    }

    /**
     * While a row scroll is active it returns -1. Otherwise it clamps the current time into a
     * valid selected clip, for example pulling a time before the clip's start to 10,000 µs inside
     * it.
     */
    private long getSeekTimestampForTap() {
        if (mScrollStateIdleRunnable != null) {
            return -1;
        }
        long timestampUs = mController.getCurrentTime();

        if (!isValidClip(mSelectedClip)) {
            return timestampUs;
        }

        timestampUs = clampToLeftEdge(timestampUs);
        return clampSeekTimestamp(timestampUs);
    }

    /**
     * Every seek dispatched after a touch goes through the edge clamp first.
     */
    private void dispatchTimestampAfterTouch(long timestampUs) {
        timestampUs = clampSeekTimestamp(timestampUs);

        mController.onViewTimeChanged(
                TimelinePanel.this,
                timestampUs);
        Logger.d(TAG, "dispatchStopTrackingTouch, timestampUs=" + timestampUs);
    }

    private boolean isValidClip(ClipInfo info) {
        return info != null && info.isValid();
    }

    private boolean isClipEditable(ClipInfo info) {
        return info != null && info.isValid();
    }

    private int getClipRow(ClipInfo info) {
        return info != null ? info.row : -1;
    }

    private int getClipColumn(ClipInfo info) {
        return info != null ? info.column : -1;
    }

    private VideoClip getClipContent(ClipInfo info) {
        return info != null ? info.clipItem : null;
    }

    private RectF getClipBounds(ClipInfo info) {
        return info != null ? info.drawBounds : null;
    }

    /**
     * Waits two frame delays before notifying the slider, giving row rebinds time to complete.
     */
    private void postSeekRefresh() {
        ViewCompat.postOnAnimationDelayed(TimelinePanel.this, () -> runSeekRefresh(),
                ValueAnimator.getFrameDelay() * 2);
    }

    private void runSeekRefresh() {
        mDragController.notifyListener();
    }

    /**
     * The state is set first, and the edge color, text, bounds, typeface and center drawable are
     * all taken from the clip so the slider mirrors its view.
     */
    private void selectClipWithState(ClipInfo info, int state) {
        mDragController.setState(state);
        mDragController.setRenderer(info);
        mDragController.setColor(getClipEdge(info, state));
        mDragController.setText(TimelineItemViews.getItemText(info.clipItem));
        mDragController.setBounds(info.drawBounds);
        mDragController.setTypeface(mController.getTypeface(info.targetHolder));
        mDragController.setCenterDrawable(mController.getClipDrawable(info.targetHolder, info.clipItem));
    }

    /**
     * Prefers the clip's live on-screen bounds, written into the rectangle the slider returned,
     * and falls back to the slider's own bounds when the clip or its view is gone.
     */
    private RectF getSeekSliderRect() {
        // Actual slider rect
        RectF actualRect = mDragController.getDisplayBounds();
        if (!isValidClip(mSelectedClip)) {
            return actualRect;
        }

        // Screen rect at fixed position
        int row = mSelectedClip.row;
        int column = mSelectedClip.column;

        RectF screenRect =
                computeClipBounds(findClipViewHolder(row, column), row, column);
        if (screenRect != null) {
            actualRect.set(screenRect);
        }
        return actualRect;
    }

    /**
     * State 2 uses the clip's fill color; every other state uses its base color.
     */
    private int getClipEdge(ClipInfo info, int state) {
        int edge;
        if (state == 2) {
            edge = info.colors.fillColor;
        } else {
            edge = info.colors.color;
        }
        return edge;
    }

    /**
     * Idle when the panel is idle or, failing that, when every row recycler is idle.
     */
    @Override
    public boolean isIdle() {
        if (getScrollState() == SCROLL_STATE_IDLE) {
            return true;
        }

        return areAllRecyclersIdle();
    }

    /**
     * Null entries count as idle, and an empty list is idle.
     */
    private boolean areAllRecyclersIdle() {
        List<RecyclerView> recyclerViews = mAdapter.getRecyclerViews();
        for (RecyclerView view : recyclerViews) {
            if (view == null || view.getScrollState() == SCROLL_STATE_IDLE) {
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * Cancels touches on all rows, then on the panel with a cancel event far off-screen that the
     * intercept check recognises, and stops scrolling.
     */
    @Override
    public void cancelTouch() {
        stopAllRecyclers();

        long now = SystemClock.uptimeMillis();
        onTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, -2.1474836E9f, -2.1474836E9f, 0));
        stopScroll();
    }

    /**
     * Applies the target timestamp to the selected clip, refreshes the dense line and the row,
     * then refreshes the slider two frames later.
     */
    public void updateSelectedClip(int type) {
        if (mSelectedClip != null && mSelectedClip.row != -1 && mSelectedClip.column != -1) {
            mController.applyTargetTimestamp(mSelectedClip.row, mSelectedClip.column, type);
            mTrackHelper.notifyListener();
            mAdapter.notifyItemChanged(mSelectedClip.position);
            postSeekRefresh();
        }
    }

    /**
     * When the slider changes, the clip under its center becomes the selection and the slider
     * takes on its look.
     */
    @Override
    public void onSliderChanged(@NonNull SliderDrawable slider) {
        RectF sliderRect = getSeekSliderRect();
        ClipInfo info = findClipAt(null, sliderRect.centerX(), sliderRect.centerY(), false);
        if (isValidClip(info)) {
            mSelectedClip = info;
            selectClipWithState(mSelectedClip, mDragController.getState());
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void stopAllRecyclers() {
        List<RecyclerView> recyclerViews = mAdapter.getRecyclerViews();
        if (recyclerViews != null) {
            for (RecyclerView view : recyclerViews) {
                stopRecyclerTouch(view);
            }
        }
    }

    /**
     * Sends the same synthetic cancel used by cancelTouch to the row, then stops any fling.
     */
    private void stopRecyclerTouch(RecyclerView view) {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, -2.1474836E9f, -2.1474836E9f, 0));
        view.stopScroll();
    }

    /**
     * Created once per seek gesture and left pending; runSeekStartRunnable fires it on the first
     * move and clears it.
     */
    private void createSeekStartRunnable() {
        if (mSeekClipStartRunnable == null) {
            mSeekClipStartRunnable = new Runnable() {
                @Override
                public void run() {
                    mController.dispatchSelect(
                            TimelinePanel.this,
                            mSelectedClip.row,
                            mSelectedClip.column,
                            mDragController.isSeekStart());
                    Logger.d(TAG, "execute seek clip start runnable");
                }
            };
            Logger.d(TAG, "newSeekClipStartRunnable");
        }
    }

    private void runSeekStartRunnable() {
        Runnable runnable = mSeekClipStartRunnable;
        if (runnable != null) {
            runnable.run();
            mSeekClipStartRunnable = null;
        }
    }

    /**
     * Its existence marks an active row scroll. Running it clears itself first, restores
     * horizontal scrolling and seeks to the current time.
     */
    private void createScrollIdleRunnable() {
        if (mScrollStateIdleRunnable == null) {
            mScrollStateIdleRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "execute scroll state idle runnable, and reset runnable is null");
                    mScrollStateIdleRunnable = null;
                    enableSeekScroll();
                    dispatchTimestampAfterTouch(mController.getCurrentTime());
                }
            };
            Logger.d(TAG, "newScrollStateIdleRunnable");
        }
    }

    private void runScrollIdleRunnable() {
        Runnable runnable = mScrollStateIdleRunnable;
        if (runnable != null) {
            runnable.run();
        } else {
            Logger.d(TAG, "Abnormal operation, Unable to execute Scroll state idle Runnable");
        }
    }

    /**
     * True only with a selected clip that has both row and column and a slider in seek or drag
     * mode.
     */
    private boolean isDraggingSelectedClip() {
        return mSelectedClip != null && (mDragController.isSeekSlider() ||
                mDragController.isDragSlider()) && mSelectedClip.row != -1 &&
                mSelectedClip.column != -1;
    }

    /**
     * Thumb index 0 is reported as the start thumb.
     */
    private void dispatchSeekClipChanged(Rect thumbBounds, int thumbIndex) {
        if (!isValidClip(mSelectedClip)) {
            return;
        }
        mController.dispatchMove(
                TimelinePanel.this,
                mSelectedClip.row,
                mSelectedClip.column,
                thumbBounds.left,
                thumbBounds.top,
                thumbIndex == 0);
    }

    private int getAdapterPositionOf(View view) {
        RecyclerView.ViewHolder viewHolder = getChildViewHolder(view);
        return viewHolder != null ? viewHolder.getAdapterPosition() : NO_POSITION;
    }

    /**
     * Runs only after a failed delayed update. The flag is cleared before rescheduling, so at most
     * one retry is pending from attach events.
     */
    private void redelayUpdatePositionViewBounds(View view) {
        if (!mRedelayUpdatePositionViewBounds) {
            return;
        }
        int adapterPosition = getAdapterPositionOf(view);
        VideoClip clip = mController.getCurrentClip();
        if (adapterPosition == -1 || clip == null ||
                clip.row == -1 || clip.column == -1) {
            return;
        }
        mRedelayUpdatePositionViewBounds = false;
        delayUpdateBounds(view, clip.row, clip.column);
        Logger.d(TAG, "redelayUpdatePositionViewBounds" +
                ", row=" + clip.row +
                ", column=" + clip.column);
    }

    /**
     * Waits five frame delays, posted on the given view, before re-reading the clip's bounds.
     */
    private void delayUpdateBounds(View view, int row, int column) {
        ViewCompat.postOnAnimationDelayed(
                view, () -> runDelayedBoundsUpdate(row, column),
                ValueAnimator.getFrameDelay() * 5);
    }

    /**
     * Null bounds arm the child-attach retry.
     */
    private void runDelayedBoundsUpdate(int row, int column) {
        RectF bounds = updateClipBoundsAt(row, column);
        mRedelayUpdatePositionViewBounds = bounds == null;
        Logger.d(TAG, "execute delay update Bound runnable" +
                ", row=" + row +
                ", column=" + column +
                ", redelayUpdatePositionViewBounds=" + mRedelayUpdatePositionViewBounds);
    }

    /**
     * Stops the panel and, for each row recycler, clears its listeners and cancels its touch.
     */
    @Override
    public void resetTrack() {
        stopScroll();

        List<RecyclerView> recyclerViews = getTrackRecyclers();
        if (recyclerViews != null && recyclerViews.size() > 0) {
            for (RecyclerView view : recyclerViews) {
                view.clearOnScrollListeners();
                stopRecyclerTouch(view);
            }
        }
    }

    private void stopAllScrolling() {
        stopScroll();

        List<RecyclerView> recyclerViews = getTrackRecyclers();
        if (recyclerViews != null && recyclerViews.size() > 0) {
            for (RecyclerView view : recyclerViews) {
                stopRecyclerTouch(view);
                view.clearOnScrollListeners();
            }
        }

        RecyclerView dragRecyclerView = mController.getRecyclerView();
        if (dragRecyclerView != null) {
            stopRecyclerTouch(dragRecyclerView);
            dragRecyclerView.clearOnScrollListeners();
        }
    }

    /**
     * Returns {-1, -1} when nothing valid is selected.
     */
    @Override
    public int[] getDraggedPosition() {
        return isValidClip(mSelectedClip) ? new int[]{mSelectedClip.row, mSelectedClip.column} :
                new int[]{-1, -1};
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean isScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * Offset changes coming from the controller unlock horizontal scrolling, move the slider and
     * every row, and end any state-2 selection.
     */
    @Override
    public void onScrollOffsetChanged(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            // Nothing to do
            return;
        }

        enableSeekScroll();
        clearScrollListenersIfNeeded();

        scrollSliderBy(dx, dy);
        scrollOtherRecyclers(null, dx, dy);

        finishSelectionState(2);
    }

    /**
     * Runs once per gesture; the flag is set again on the next ACTION_DOWN.
     */
    private void clearScrollListenersIfNeeded() {
        if (mNeedResetScrollListeners) {
            clearAllScrollListeners();
            mNeedResetScrollListeners = false;
        }
    }

    private void clearAllScrollListeners() {
        List<RecyclerView> recyclerViews = getTrackRecyclers();
        if (recyclerViews != null && recyclerViews.size() > 0) {
            for (RecyclerView view : recyclerViews) {
                view.clearOnScrollListeners();
            }
        }
    }

    /**
     * Despite the method name, setPendingDelta receives the touch x and y, and autoScrollForTouch
     * reads them as coordinates.
     */
    private class ScrollRunnable implements Runnable {

        private float pendingDx = -1f;
        private float pendingDy = -1f;

        void setPendingDelta(float dx, float dy) {
            pendingDx = dx;
            pendingDy = dy;
        }

        @Override
        public void run() {
            if (mSelectedClip == null || mSelectedClip.row == -1 || mSelectedClip.column == -1) {
                return;
            }

            // Reposts itself on each animation frame while a step scrolled, and stops as soon as
            // one does not.
            if (autoScrollForTouch(pendingDx, pendingDy)) {
                TimelinePanel.this.removeCallbacks(mScrollRunnable);
                ViewCompat.postOnAnimation(TimelinePanel.this, this);
            }
        }
    }

    private class ClipGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * With the slider selected or seeking, a tap on a thumb reports that thumb. A tap outside
         * the slider unselects, and a tap on the slider or a thumb stops there. Other taps select
         * the clip under the finger.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.d(TAG, "onSingleTapUp");
            float x = e.getX();
            float y = e.getY();

            if (mScrollStateIdleRunnable == null) {
                updateClipAt(x, y);
            }

            if (mDragController.isSelectedSlider() || mDragController.isSeekSlider()) {
                boolean insideTouch = mDragController.containsPoint(x, y);
                Rect thumbBounds = mDragController.getThumbBoundsAt(x, y);
                if (thumbBounds != null) {
                    int thumbIndex = mDragController.getThumbIndexAt(x, y);
                    dispatchSeekClipChanged(thumbBounds, thumbIndex);
                } else {
                    dispatchClipUnselectedEvent(e);
                }

                if (thumbBounds != null || insideTouch) {
                    return false;
                }
            }
            dispatchSelectedClip(e, x, y);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.d(TAG, "onSingleTapConfirmed");
            return true;
        }

        /**
         * A double tap inside a clip's line bounds selects it with a tap seek time clamped into
         * the clip; any other double tap unselects.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.d(TAG, "onDoubleTap");
            float x = e.getX();
            float y = e.getY();
            ClipInfo item = findClipAt(null, x, y, false);
            // Invoke click event
            if (isValidClip(item) && item.lineBounds.contains(x, y)) {
                mSelectedClip = item;
                mPendingSeekTimestampUs = getSeekTimestampForTap();
                selectClipWithState(mSelectedClip, 3);
                mController.dispatchTouchWithTime(
                        TimelinePanel.this,
                        e,
                        mSelectedClip.row,
                        mSelectedClip.column,
                        mPendingSeekTimestampUs);

                String msg = "onDoubleTap" +
                        ", row=" + getClipRow(mSelectedClip) +
                        ", column=" + getClipColumn(mSelectedClip) +
                        ", selectedClipItem=" + getClipContent(mSelectedClip);
                Logger.d(TAG, msg);
            } else {
                dispatchClipUnselectedEvent(e);
                Logger.d(TAG, "onDoubleTap click to unselected clip");
            }

            return true;
        }

        /**
         * Ignored while trimming. Otherwise it resets the drag timers and the lock, records the
         * start time, and starts a clip drag unless the press landed on a slot with no clip.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Logger.d(TAG, "onLongPress");

            if (mDragController.isSeekSlider()) {
                Logger.d(TAG, "onLongPress, The slider is in the seek state" +
                        ", stateType=" + SliderParams.stateName(mDragController.getState()));
                return;
            }

            mCanDragClip = true;
            mDragTimestampMillis = Long.MIN_VALUE;
            mLastAutoScrollMillis = Long.MIN_VALUE;
            mSeekStartTimestampUs = mController.getCurrentTime();

            ClipInfo item = findClipAt(null, mDragStartX, mDragStartY, true);
            if (item != null && item.clipItem == null) {
                return;
            }

            startDragClip(e.getX(), e.getY());
        }
    }

    /**
     * Ignored while a clip is being dragged. A row and column that are both negative clear a tap
     * selection, and re-selecting the current clip does nothing.
     */
    @Override
    public void onClipSelected(@Nullable VideoClip clip) {
        Logger.d(TAG, "onItemSelected");
        int row = -1;
        int column = -1;
        if (clip != null) {
            row = clip.row;
        }
        if (clip != null) {
            column = clip.column;
        }
        Logger.d(TAG, "selectClipItem" +
                ", content=" + clip +
                ", row=" + row +
                ", column=" + column);

        if (mDragController.isDragSlider()) {
            return;
        }

        if (row < 0 && column < 0) {
            Logger.d(TAG, "Clear selected");
            finishSelectionState(3);
            return;
        }

        if (mSelectedClip != null && mSelectedClip.row == row && mSelectedClip.column == column) {
            Logger.d(TAG, "Currently selected is the same one, no need to select again");
            return;
        }

        // With a bounds retry pending, the retry flag is cleared and the scroll is deferred to the
        // next main-thread pass.
        if (mRedelayUpdatePositionViewBounds) {
            mRedelayUpdatePositionViewBounds = false;
            int targetRow = row;
            int targetColumn = column;
            mHandler.post(() -> selectClipAfterPost(targetRow, targetColumn));
        } else {
            scrollToClip(row, column);
        }
    }

    private void selectClipAfterPost(int row, int column) {
        scrollToClip(row, column);
    }

    private RecyclerView.Adapter getRowAdapter(int row) {
        RecyclerView dragRecyclerView = findRowRecycler(row);
        if (dragRecyclerView != null) {
            return dragRecyclerView.getAdapter();
        }
        return null;
    }

    /**
     * Rebinds the whole row that gained the clip, then refreshes the slider and the dense line.
     */
    @Override
    public void onClipAdded(VideoClip clip) {
        if (clip == null || clip.row == -1) {
            Logger.d(TAG, "changeClipItem failed, args invalid");
            return;
        }
        RecyclerView.Adapter adapter = getRowAdapter(clip.row);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postSeekRefresh();
        DenseLineDecoration holder = mTrackHelper;
        if (holder != null) {
            holder.notifyListener();
        }
    }

    @Override
    public void onClipRemoved(VideoClip clip) {
        DenseLineDecoration trackHelperHolder = mTrackHelper;
        if (trackHelperHolder != null) {
            trackHelperHolder.notifyListener();
        }
        notifyClipChanged(clip);
    }

    /**
     * The row is redrawn even when the update came from another source, and a selection on that
     * exact clip is cleared and reported as removed.
     */
    @Override
    public void onClipUpdated(VideoClip clip) {
        DenseLineDecoration trackHelperHolder = mTrackHelper;
        if (trackHelperHolder != null) {
            trackHelperHolder.notifyListener();
        }
        if (clip.row == -1 || clip.column == -1) {
            Logger.d(TAG, "Remove refresh failed\uff0c row=" + clip.row + ", column=" + clip.column);
            return;
        }
        mAdapter.notifyItemChanged(clip.row);
        clearSelectedIfMatch(clip.row, clip.column);
    }

    private void clearSelectedIfMatch(int row, int column) {
        if (mSelectedClip != null && mSelectedClip.row == row && mSelectedClip.column == column) {
            finishSelectionState(3);
            mController.onClipViewRemoved(this);
        }
    }

    @Override
    public void onClipChanged(VideoClip clip, int freezeStart, int freezeEnd, int durationStart,
                              int durationEnd) {

    }

    /**
     * Deferred so the visible range is read after the pending adapter changes have been laid out.
     */
    private void postScrollRefresh() {
        mHandler.post(() -> updateVisibleRange());
    }

    private void updateVisibleRange() {
        mFirstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        mLastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onReset() {

    }

    /**
     * A visible row is redrawn and flagged for a bounds retry. A row at or past the last index is
     * announced as inserted, with all rows refreshed; other rows are just redrawn.
     */
    private void notifyClipChanged(VideoClip clip) {
        int first = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = mLayoutManager.findLastCompletelyVisibleItemPosition();

        if (clip.row >= first && clip.row <= last) {
            mRedelayUpdatePositionViewBounds = true;
            mAdapter.notifyItemChanged(clip.row);
            postScrollRefresh();
            return;
        }

        if (clip.row >= mController.getRowCount() - 1) {
            mAdapter.notifyItemInserted(clip.row);
            mAdapter.notifyItemRangeChanged(0, mController.getRowCount());
        } else {
            mAdapter.notifyItemChanged(clip.row);
        }

        postScrollRefresh();
    }

    public void setPendingScrollPositionOffset(int offset) {
        mPendingScrollOffset = offset;
    }

    /**
     * The delegate must be non-null, since its layout config is passed to the slider.
     */
    public void setLayoutDelegate(LayoutDelegate delegate) {
        mController.setLayoutDelegate(delegate);
        SliderDrawable dragController = mDragController;
        if (dragController != null) {
            dragController.setParams(delegate.createLayoutConfig());
        }
    }

    /**
     * Wires the callbacks and the dense line into the controller and disables pointer splitting on
     * its container. It restores the pending scroll last, because that reads the controller's
     * offset.
     */
    public void attachControllers(
            TrackTouchListener dataProvider,
            com.jalralin.track.TrackView viewProvider, @Nullable SeekListener stateProvider) {
        mController.setTrackCallback(stateProvider);
        mController.setClipCallback(dataProvider);
        mController.setTrackPanel(viewProvider);
        mController.setDenseLine(mTrackHelper);
        mController.setDragListener(this);
        mController.addDataSetChangedCallback(this);
        if (mController.getContainer() != null) {
            mController.getContainer().setMotionEventSplittingEnabled(false);
        }

        restorePendingScroll();
    }

    /**
     * Only a selected slider moves, and it moves opposite to the content so it stays over its
     * clip.
     */
    private void scrollSliderBy(int dx, int dy) {
        if (mDragController.isSelectedSlider()) {
            mDragController.offset(-dx, -dy);
            updateSeekSliderBounds();
        }
    }

    /**
     * Scrolls every row except the one that already scrolled by gesture. Exceptions are logged and
     * swallowed so a stale row list cannot abort the scroll.
     */
    private void scrollOtherRecyclers(@Nullable RecyclerView dragRecyclerView, int dx, int dy) {
        try {
            List<RecyclerView> trackRecyclers = getTrackRecyclers();
            for (RecyclerView item : trackRecyclers) {
                if (item == dragRecyclerView) {
                    // Selected recycler has scrolled by gesture
                    continue;
                }
                // Calls scrollBy for all recyclers
                item.scrollBy(dx, dy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ScrollPanelByException("scroll dislocation, because the data is not refreshed in time, " +
                    "it is easy to cause track shift", e);
            Logger.e(TAG, "scroll dislocation, because the data is not refreshed in time, " +
                    "it is easy to cause track shift", e);
        }
    }

    /**
     * Keeps everything aligned: the panel, the slider, every other row and the controller's own
     * recycler all move by the same amount.
     */
    private void scrollAllBy(RecyclerView dragRecyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            // Nothing to do
            return;
        }

        TimelinePanel.this.scrollBy(dx, dy);

        scrollSliderBy(dx, dy);
        scrollOtherRecyclers(dragRecyclerView, dx, dy);

        RecyclerView dragView = mController.getRecyclerView();
        if (dragView != null) {
            dragView.scrollBy(dx, dy);
        }
    }

    private List<RecyclerView> getTrackRecyclers() {
        return mAdapter.getRecyclerViews();
    }

    /**
     * Returns null when the row is not laid out or its view is not a RecyclerView.
     */
    private RecyclerView findRowRecycler(int row) {
        if (mLayoutManager == null) {
            return null;
        }

        View view = mLayoutManager.findViewByPosition(row);
        return view instanceof RecyclerView ? (RecyclerView) view : null;
    }

    private void removeScrollListeners(RecyclerView dragRecyclerView) {
        if (dragRecyclerView == null) {
            return;
        }

        dragRecyclerView.clearOnScrollListeners();
    }

    /**
     * Re-registers with the controller on every attach, matching the reset and removal done on
     * detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mController.setDenseLine(mTrackHelper);
        mController.setDragListener(this);
        mController.addDataSetChangedCallback(this);

        if (mController.getContainer() != null) {
            mController.getContainer().setMotionEventSplittingEnabled(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mController.reset();
        mController.removeDataSetChangedCallback(this);
    }

    /**
     * Turns the animator's absolute values into scroll steps; for example, values 0, 30 and 70
     * scroll by 30 and then by 40. Each animation creates a new instance, so the count starts at
     * 0.
     */
    private class ScrollProperty extends IntProperty {

        private int mLastScrollOffset = 0;

        @Override
        public void setValue(Object object, int value) {
            setScrollOffset((View) object, value);
        }

        @Override
        public Object get(Object object) {
            return getScrollOffset((View) object);
        }

        ScrollProperty(String propertyName) {
            super(propertyName);
        }

        public void setScrollOffset(View view, int scrollOffset) {
            int scrollDistance = scrollOffset - mLastScrollOffset;

            TimelinePanel.this.scrollAllBy(
                    TimelinePanel.this, scrollDistance, 0);

            mLastScrollOffset = scrollOffset;
        }

        public Integer getScrollOffset(View view) {
            return mLastScrollOffset;
        }
    }
}
