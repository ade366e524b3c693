/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks for rows built by
 * BaseQuickAdapter. Every intercepted event goes to a gesture detector. Its listener records the
 * row under the finger on down. On a tap or long press it checks the row's registered child view
 * ids to decide whether a child or the whole row was hit, then calls one of the abstract
 * callbacks. touchDown, pressedView and childPressed are shared between that listener and
 * onInterceptTouchEvent, which clears the pressed look on ACTION_UP. Header, footer, loading and
 * empty rows get no callbacks.
 */
package unnamed;

import android.os.Build;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

public abstract class BaseItemTouchListener implements RecyclerView.OnItemTouchListener {
    public static String TAG = "SimpleClickListener";

    /**
     * Taken from the RecyclerView on its first intercepted event and passed to every callback;
     * isHeaderOrFooter fills it in if it is still null.
     */
    protected RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set on each down and cleared by resetPressedState or by ACTION_UP after a shown press; tap
     * and long-press handling only act while it is true.
     */
    private boolean touchDown = false;
    /**
     * Set once a press is shown or a long press is handled, so that onInterceptTouchEvent knows to
     * clear the pressed state when the finger lifts.
     */
    private boolean childPressed = false;
    /**
     * The row under the down point, or null when the down lands outside any row; each gesture
     * callback checks it for null before use.
     */
    private View pressedView = null;

    /**
     * Reads and writes the outer touch state, so each gesture is judged against the row captured
     * in onDown.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        private RecyclerView recyclerView;

        GestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            touchDown = true;
            // findChildViewUnder takes the event's x and y, which are local to the RecyclerView
            // because the event comes through it.
            pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (touchDown && pressedView != null) {
                childPressed = true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (touchDown && pressedView != null) {
                // A tap while the list is scrolling or settling is ignored, so touching to stop a
                // fling does not also click a row.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return false;
                }
                View child = pressedView;
                BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(child);
                int position = viewHolder.getLayoutPosition();
                // Special rows from the adapter (header, footer, loading, empty) produce no
                // callback.
                if (isHeaderOrFooter(position)) {
                    return false;
                }
                Set<Integer> ids = viewHolder.getChildClickViewIds();
                Set<Integer> nestViews = viewHolder.getNestViews();
                // The row's child views registered for clicks are searched first; the first
                // enabled, shown one under the finger takes the tap.
                if (ids != null && ids.size() > 0) {
                    for (Integer id : ids) {
                        View view = child.findViewById(id);
                        if (view != null) {
                            if (isTouchInsideView(view, e) && view.isEnabled()) {
                                // A hit on a child also listed as nested returns false with no
                                // callback, leaving that child to handle its own touch.
                                if (nestViews != null && nestViews.contains(id)) {
                                    return false;
                                }
                                setHotspot(e, view);
                                view.setPressed(true);
                                onItemChildLongClick(adapter, view, viewHolder.getLayoutPosition());
                                resetPressedState(view);
                                return true;
                            } else {
                                // Registered children that are not under the finger have their
                                // pressed state cleared.
                                view.setPressed(false);
                            }
                        }
                    }

                    // No registered child was hit, so the whole row shows as pressed, every
                    // registered child is unpressed, and the row view itself is reported to
                    // onItemChildClick.
                    setHotspot(e, child);
                    pressedView.setPressed(true);
                    for (Integer id : ids) {
                        View view = child.findViewById(id);
                        if (view != null) {
                            view.setPressed(false);
                        }
                    }
                    onItemChildClick(adapter, child, viewHolder.getLayoutPosition());
                } else {
                    setHotspot(e, child);
                    pressedView.setPressed(true);
                    if (ids != null && ids.size() > 0) {
                        for (Integer id : ids) {
                            View view = child.findViewById(id);
                            if (view != null) {
                                view.setPressed(false);
                            }
                        }
                    }
                    onItemChildClick(adapter, child, viewHolder.getLayoutPosition());
                }

                resetPressedState(child);
            }
            return true;
        }

        /**
         * The pressed look is cleared 50 ms later so it stays briefly visible. Clearing touchDown
         * and pressedView at once means a later tap cannot reuse this row.
         */
        private void resetPressedState(final View child) {
            if (null != child) {
                child.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (child != null) {
                            child.setPressed(false);
                        }
                    }
                }, 50);
            }
            touchDown = false;
            pressedView = null;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press during a scroll is dropped, like a tap.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            if (touchDown && pressedView != null) {
                pressedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);
                View child = pressedView;
                int position = viewHolder.getLayoutPosition();
                if (isHeaderOrFooter(position)) {
                    return;
                }
                Set<Integer> ids = viewHolder.getItemChildLongClickViewIds();
                Set<Integer> nestViews = viewHolder.getNestViews();

                // Stays false unless a registered long-click child under the finger takes the
                // press. A nested child takes it too, but with no callback.
                boolean hasConsumed = false;
                if (ids != null && ids.size() > 0) {
                    for (Integer idInt : ids) {
                        int id = idInt;
                        View view = child.findViewById(id);
                        // findViewById can return null here; isTouchInsideView returns false for
                        // null, so isEnabled is never reached on a null view.
                        if (isTouchInsideView(view, e) && view.isEnabled()) {
                            if (nestViews != null && nestViews.contains(id)) {
                                hasConsumed = true;
                                break;
                            }

                            setHotspot(e, view);
                            onItemLongPressed(adapter, view, viewHolder.getLayoutPosition());
                            view.setPressed(true);
                            childPressed = true;
                            hasConsumed = true;
                            break;
                        }
                    }
                }

                // No child took the press, so the whole row is reported through onItemLongClick
                // and shown as pressed.
                if (!hasConsumed) {
                    onItemLongClick(adapter, pressedView, viewHolder.getLayoutPosition());
                    setHotspot(e, pressedView);
                    pressedView.setPressed(true);
                    if (ids != null) {
                        for (Integer id : ids) {
                            View view = child.findViewById(id);
                            if (view != null) {
                                view.setPressed(false);
                            }
                        }
                    }
                    // Makes the coming ACTION_UP clear the row's pressed state, since no tap
                    // follows a long press.
                    childPressed = true;
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The detector and adapter are built on the first event and rebuilt whenever events arrive
        // from a different RecyclerView. The adapter is read at that moment, so it is whatever is
        // set at the first touch.
        if (null == recyclerView) {
            recyclerView = rv;
            adapter = recyclerView.getAdapter();
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener(recyclerView));
        } else {
            if (recyclerView != rv) {
                recyclerView = rv;
                adapter = recyclerView.getAdapter();
                gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener(recyclerView));
            }
        }

        // When the detector does not consume an ACTION_UP after a shown press or long press, the
        // pressed row is released here, except for special rows, and the shared flags are reset.
        boolean event = gestureDetector.onTouchEvent(e);
        if (!event) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                if (childPressed) {
                    if (pressedView != null) {
                        BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);
                        if (viewHolder == null || !isSpecialViewType(viewHolder.getItemViewType())) {
                            pressedView.setPressed(false);
                        }
                    }
                    childPressed = false;
                    touchDown = false;
                }
            }
        }
        // Always false, so the RecyclerView keeps handling scrolls and rows keep their own
        // touches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * On Lollipop and later, moves the background's hotspot, which sets where press feedback such
     * as a ripple starts.
     */
    private void setHotspot(MotionEvent e, View child) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (child != null && child.getBackground() != null) {
                child.getBackground().setHotspot(e.getRawX(), e.getY() - child.getY());
            }
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included. A view
     * at (100, 200) sized 50 by 40 accepts raw x from 100 to 150 and y from 200 to 240. A null or
     * hidden view gives false.
     */
    public boolean isTouchInsideView(View targetView, MotionEvent event) {
        int location[] = new int[2];
        if (targetView == null || !targetView.isShown())
            return false;

        targetView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];

        if (event.getRawX() < left || event.getRawX() > left + targetView.getWidth() ||
                event.getRawY() < top || event.getRawY() > top + targetView.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the view type at the layout position and tests it against the four special
     * BaseQuickAdapter types. It returns false when neither an adapter nor a RecyclerView is known
     * yet.
     */
    private boolean isHeaderOrFooter(int position) {
        boolean isHeaderOrFooter = false;
        if (null == adapter) {
            if (null == recyclerView) {
                return false;
            }
            adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        }
        int viewType = adapter.getItemViewType(position);
        if (viewType == BaseQuickAdapter.HEADER_VIEW
                || viewType == BaseQuickAdapter.LOADING_VIEW
                || viewType == BaseQuickAdapter.FOOTER_VIEW
                || viewType == BaseQuickAdapter.EMPTY_VIEW) {
            isHeaderOrFooter = true;
        }
        return isHeaderOrFooter;
    }

    /**
     * Same four-type test, on a view type already taken from a view holder.
     */
    private boolean isSpecialViewType(int viewType) {
        boolean isHeaderOrFooter = false;
        if (viewType == BaseQuickAdapter.HEADER_VIEW
                || viewType == BaseQuickAdapter.LOADING_VIEW
                || viewType == BaseQuickAdapter.FOOTER_VIEW
                || viewType == BaseQuickAdapter.EMPTY_VIEW) {
            isHeaderOrFooter = true;
        }
        return isHeaderOrFooter;
    }

    /**
     * Receives a tap on a row, with the row view when no registered child was hit.
     */
    public abstract void onItemChildClick(RecyclerView.Adapter adapter, View view, int position);

    /**
     * Receives a long press on a row that no registered long-click child took.
     */
    public abstract void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);

    public abstract void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position);

    /**
     * Receives a long press that landed on a registered long-click child.
     */
    public abstract void onItemLongPressed(RecyclerView.Adapter adapter, View view, int position);
}
