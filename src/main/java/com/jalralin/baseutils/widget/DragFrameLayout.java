/*
 * FrameLayout that lets one child registered with addDragView be moved vertically through a
 * ViewDragHelper, while a DragCallback decides whether dragging is allowed, how the top is
 * clamped, the drag range and which touch areas are treated specially. Each touch is measured
 * relative to the drag view: touches the callback places inside its drag area go to normal
 * FrameLayout handling, and all others go to the helper. A move inside that area sets moved, which
 * blocks capture and forces clamp and range to 0 until a later down event, or an up or cancel
 * outside that area, clears it. Capture and release are reported to the DragStateListener, and
 * without a drag view the layout acts as a plain FrameLayout.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.jalralin.baseutils.utils.Logger;

public class DragFrameLayout extends FrameLayout {
    private ViewDragHelper mDragHelper;
    private View mDragView;

    /**
     * With a null callback every touch counts as inside the drag area and nothing can be captured.
     */
    private DragCallback mDragCallback;
    private DragStateListener mDragStateController;

    /**
     * While true, canCaptureView, clampVertical and getVerticalDragRange all answer as if dragging
     * were off.
     */
    private boolean moved = false;
    private float originalX = -1;
    private float originalY = -1;
    private int mDragStartLeft = -1;
    private int mDragStartTop = -1;

    private int leftPaddingWidthOffset = 0;

    public DragFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public int getOrderedChildIndex(int index) {
                // Children are checked in their natural order, so the topmost child is found first
                // when finding a view under the touch.
                return index;
            }

            @Override
            public boolean tryCaptureView(View view, int viewIndex) {
                // Only the registered drag view can be captured, and only while moved is false and
                // the callback's canDrag agrees.
                return canCaptureView()
                        && mDragView == view;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top,
                                              int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Returning the current left pins the child horizontally, so only the vertical
                // clamp can move it.
                return child.getLeft();
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // With no callback, or once moved is set, this returns 0 and pulls the child's top
                // to 0.
                return clampVertical(top, dy);
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                final int availableHeight = getMeasuredHeight() - child.getMeasuredHeight();
                // Returns the callback's range, or 0 when moved is set or there is no callback;
                // ViewDragHelper treats a range of 0 as no vertical drag when checking touch slop.
                return getVerticalDragRange();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
                // Capture and release bracket each drag, so the listener gets true and then false
                // for each one.
                if (null != mDragStateController) {
                    mDragStateController.onDragStateChanged(true);
                }
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                if (null != mDragStateController) {
                    mDragStateController.onDragStateChanged(false);
                }
            }
        });
    }

    public void setDragCallback(DragCallback dragCallback) {
        mDragCallback = dragCallback;
    }

    private boolean canCaptureView() {
        if (!moved) {
            return null != mDragCallback && mDragCallback.canDrag();
        }
        return false;
    }

    private boolean isInsideDragArea(float x, float y) {
        return mDragCallback == null || mDragCallback.isInsideDragArea(x, y);
    }

    private boolean isInsideLockedArea(float x, float y) {
        return mDragCallback != null && mDragCallback.isInsideLockedArea(x, y);
    }

    private void setEnabledLockedItem(boolean enabled) {
        if (mDragCallback != null) {
            mDragCallback.setLockedItemEnabled(enabled);
        }
    }

    private int clampVertical(int top, int dy) {
        int result = 0;
        if (!moved && null != mDragCallback) {
            result = mDragCallback.clampVertical(top, dy);
        }
        return result;
    }

    private int getVerticalDragRange() {
        int result = 0;
        if (!moved && null != mDragCallback) {
            result = mDragCallback.getVerticalDragRange();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null == mDragView) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        // A down event starts a new gesture, so moved is cleared before the area checks.
        if (action == MotionEvent.ACTION_DOWN) {
            moved = false;
            originalX = ev.getX();
            originalY = ev.getY();
        }

        // The callback's area tests receive the touch point relative to the drag view's top-left
        // corner.
        float x = ev.getX() - mDragView.getLeft();
        float y = ev.getY() - mDragView.getTop();

        // Touches inside the drag area return here with normal interception, so the lock and
        // helper steps below are skipped for them.
        if (isInsideDragArea(x, y)) {
            if (action == MotionEvent.ACTION_MOVE) {
                moved = true;
            }
            return super.onInterceptTouchEvent(ev);
        } else if (action == MotionEvent.ACTION_DOWN && !isInsideLockedArea(x, y)) {
            setEnabledLockedItem(true);
        }

        if (action == MotionEvent.ACTION_UP) {
            setEnabledLockedItem(false);
        }

        // Mid-gesture the helper decides whether to intercept; if it throws, the stack trace is
        // printed and normal interception applies.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
            try {
                return mDragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            // Up or cancel ends the gesture: moved clears, the helper drops any capture, and the
            // event is not intercepted.
            moved = false;
            mDragHelper.cancel();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null == mDragView) {
            return super.onTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            moved = false;
            originalX = ev.getX();
            originalY = ev.getY();
        }
        // Same split as interception: the drag area gets normal handling, everything else feeds
        // the helper, and returning true keeps the rest of the gesture coming here.
        if (isInsideDragArea(ev.getX() - mDragView.getLeft(), ev.getY() - mDragView.getTop())) {
            if (action == MotionEvent.ACTION_MOVE) {
                moved = true;
            }
            return super.onTouchEvent(ev);
        } else {
            if (action == MotionEvent.ACTION_UP) {
                setEnabledLockedItem(false);
            }
            try {
                mDragHelper.processTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void addDragView(View dragView) {
        // A null view is logged and ignored, keeping any earlier drag view.
        if (null == dragView) {
            Logger.i("DragFrameLayout", "addDragView failed: dragView == null");
            return;
        }
        mDragView = dragView;
        mDragStartLeft = mDragView.getLeft();
        mDragStartTop = mDragView.getTop();
    }

    public void setDragFrameController(DragStateListener dragFrameController) {
        mDragStateController = dragFrameController;
    }

    /**
     * Area tests get coordinates relative to the drag view, while clampVertical and
     * getVerticalDragRange are consulted only while moved is false.
     */
    public interface DragCallback {
        int clampVertical(int top, int dy);

        int getVerticalDragRange();

        boolean canDrag();

        boolean isInsideDragArea(float x, float y);

        boolean isInsideLockedArea(float x, float y);

        void setLockedItemEnabled(boolean needLock);
    }

    public interface DragStateListener {
        void onDragStateChanged(boolean mDragging);
    }

}
