/*
 * Watches touches on a RecyclerView without consuming them and adds the given scroll listener once
 * a move along a scrollable axis passes the system touch slop. It follows one active pointer,
 * hands tracking to another pointer when that one lifts, and measures movement from the last
 * recorded position.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.Logger;

/**
 * 监听滑动事件，超过触摸阈值时添加滚动监听
 */

public class ScrollTouchListener extends RecyclerView.SimpleOnItemTouchListener {

	private final String tag = "FixedMotionRegistrationMisplacement";

	private int lastX;
	private int lastY;
	private int touchSlop;
	private int downX;
	private int downY;
	private int pointerId;

	private RecyclerView.OnScrollListener scrollListener;

	public ScrollTouchListener(Context context, RecyclerView.OnScrollListener listener) {
		scrollListener = listener;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
		// super returns false, so the listener never intercepts and RecyclerView would never call
		// onTouchEvent on it; forwarding here is how each event reaches the tracking code.
		onTouchEvent(rv, e);
		return super.onInterceptTouchEvent(rv, e);
	}

	@Override
	public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
		super.onTouchEvent(rv, e);

		final RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
		// Without a layout manager the scroll axes are unknown, so the event is ignored.
		if (layoutManager == null) {
			return;
		}
		int action = e.getActionMasked();
		int actionIndex = e.getActionIndex();
		boolean canScrollHorizontally = layoutManager.canScrollHorizontally();
		boolean canScrollVertically = layoutManager.canScrollVertically();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				pointerId = e.getPointerId(0);
				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// pixel.
				lastX = downX = (int) (e.getX() + 0.5f);
				lastY = downY = (int) (e.getY() + 0.5f);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				pointerId = e.getPointerId(actionIndex);
				lastX = downX = (int) (e.getX(actionIndex) + 0.5f);
				lastY = downY = (int) (e.getY(actionIndex) + 0.5f);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// The tracked pointer can be missing from a move event; the move is then logged
				// and skipped.
				int index = e.findPointerIndex(pointerId);
				if (index < 0) {
					Logger.logError(tag, "Error processing scroll; pointer index for id "
                        + pointerId + " not found. Did any MotionEvents get skipped?");
					return;
				}

				final int x = (int) (e.getX(index) + 0.5f);
				final int y = (int) (e.getY(index) + 0.5f);
				int dx = lastX - x;
				int dy = lastY - y;

				boolean startScroll = false;
				// While the view is not yet dragging, crossing touchSlop on either scrollable axis
				// adds the listener, and this repeats on every move that qualifies.
				if (rv.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
					if (canScrollHorizontally && Math.abs(dx) > touchSlop) {
						startScroll = true;
					}
					if (canScrollVertically && Math.abs(dy) > touchSlop) {
						startScroll = true;
					}

					if (startScroll) {
						rv.addOnScrollListener(scrollListener);
					}
				}

				// lastX and lastY advance only once the slop is crossed or during a drag, so
				// before that dx is measured from the down point. Example: slop 8, down at x 100,
				// a move to 105 (dx -5) does nothing, and a move to 110 (dx -10) starts it.
				if (startScroll || rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
					lastX = x;
					lastY = y;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				int pointerIndex = actionIndex;
				int pointerId = e.getPointerId(pointerIndex);
				// When the tracked pointer lifts, tracking moves to index 1 if it was index 0 and
				// to index 0 otherwise, resetting the down and last positions there; this local
				// pointerId shadows the field.
				if (pointerId == this.pointerId) {
					// Pick a new pointer to pick up the slack.
					final int newIndex = pointerIndex == 0 ? 1 : 0;
					this.pointerId = e.getPointerId(newIndex);
					lastX = downX = (int) (e.getX(newIndex) + 0.5f);
					lastY = downY = (int) (e.getY(newIndex) + 0.5f);
				}
				break;
			}
		}
	}
}
