/*
 * Turns raw touches on a RecyclerView into per-item callbacks. The constructor registers the
 * listener with the view; each intercepted event goes to optional down and up hooks, then into a
 * gesture detector whose inner listener finds the child under the touch point and reports its view
 * holder and adapter position. Only the single-tap callback is abstract; the others do nothing by
 * default. The listener watches touches without taking them over.
 */
package com.jalralin.baseutils.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    /**
     * Registering here means two instances built for one RecyclerView both receive events; nothing
     * here removes the listener.
     */
    public RecyclerItemTouchListener(RecyclerView rv) {
        this.recyclerView = rv;
        this.recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(rv.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(e);
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(e);
        }
        gestureDetector.onTouchEvent(e);
        // Never intercepting leaves scrolling and child clicks to the RecyclerView; the detector
        // only sees events passed through this method.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void onTouchDown(MotionEvent e) {
    }

    public void onTouchUp(MotionEvent e) {
    }

    public void onItemScroll(MotionEvent e1, MotionEvent e2, RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }

    public void onItemLongPress(MotionEvent e, RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }

    public abstract void onItemSingleTapUp(MotionEvent e, RecyclerView.ViewHolder viewHolder,
                                        int adapterPosition);

    public void onItemDoubleTap(MotionEvent e, RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fires on the up of every tap, including the first tap of a double tap, since
         * onSingleTapUp does not wait to rule out a second tap; a double tap therefore reports
         * onItemSingleTapUp and then onItemDoubleTap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap on empty space between items finds no child and reports nothing.
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                // getAdapterPosition returns -1 (NO_POSITION) while a holder's position is pending
                // or removed; Math.max turns that into 0, so such taps report position 0.
                onItemSingleTapUp(e, viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                onItemLongPress(e, viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                onItemDoubleTap(e, viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A null start event, as when the detector missed the down, drops the scroll.
            if (e1 == null || e2 == null) {
                return false;
            }
            // The item comes from the current point e2, not where the drag started, so one drag
            // can report different items as the finger moves.
            View childView = recyclerView.findChildViewUnder(e2.getX(), e2.getY());
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                onItemScroll(e1, e2, viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
            return true;
        }
    }
}
