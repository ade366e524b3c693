/*
 * Turns raw RecyclerView touches into per-item callbacks. It registers itself on the given list,
 * feeds each intercepted event to a gesture detector, and maps the touch point to the child's
 * ViewHolder and adapter position. Down and up are reported directly from onInterceptTouchEvent,
 * while taps, double taps, long presses and scrolls come from GestureHandler. Subclasses must
 * implement onItemSingleTap and may override the other callbacks.
 */
package com.jalralin.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public RecyclerTouchListener(RecyclerView recyclerView) {
        // With a null list nothing is registered, so the listener never receives events and its
        // fields stay null.
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
            this.recyclerView.addOnItemTouchListener(this);

            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureHandler());
        }
    }

    private ViewHolder findHolderAt(float x, float y) {
        final View view = recyclerView.findChildViewUnder(x, y);

        // Returns null when the point falls between children or outside them.
        return view != null ? recyclerView.getChildViewHolder(view) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)) {
            ViewHolder holder = findHolderAt(event.getX(), event.getY());
            // -1 marks a touch on no item; a holder can also report NO_POSITION (-1) while its
            // adapter data is changing.
            final int position = holder != null ? holder.getAdapterPosition() : -1;
            onItemTouchDown(event, holder, position);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ViewHolder holder = findHolderAt(event.getX(), event.getY());
            final int position = holder != null ? holder.getAdapterPosition() : -1;
            onItemTouchUp(event, holder, position);
        }
        // Always returns false, so the RecyclerView keeps its own scrolling and child views still
        // receive their touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public void onItemLongPress(MotionEvent event, ViewHolder holder, int position) {
    }

    public abstract void onItemSingleTap(MotionEvent event, ViewHolder holder, int position);

    public void onItemDoubleTap(ViewHolder holder, int position) {
    }

    public void onItemScroll(ViewHolder holder, int position) {

    }

    public void onItemTouchDown(MotionEvent event, ViewHolder holder, int position) {

    }

    public void onItemTouchUp(MotionEvent event, ViewHolder holder, int position) {

    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Fires on the up of a tap that did not scroll or long-press, including the first tap of a
         * double tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ViewHolder holder = findHolderAt(e.getX(), e.getY());
            if (holder != null) {
                // A NO_POSITION of -1 is clamped to 0, so every callback in GestureHandler
                // receives a non-negative index.
                onItemSingleTap(e, holder, Math.max(holder.getAdapterPosition(), 0));
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            ViewHolder holder = findHolderAt(e.getX(), e.getY());
            if (holder != null) {
                onItemLongPress(e, holder, Math.max(holder.getAdapterPosition(), 0));
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ViewHolder holder = findHolderAt(e.getX(), e.getY());
            if (holder != null) {
                onItemDoubleTap(holder, Math.max(holder.getAdapterPosition(), 0));
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Either event may be null; in that case no callback runs and false is returned.
            if (e1 != null && e2 != null) {
                ViewHolder holder = findHolderAt(e2.getX(), e2.getY());
                if (holder != null) {
                    onItemScroll(holder, Math.max(holder.getAdapterPosition(), 0));
                }
                return true;
            }
            return false;
        }
    }
}
