package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * Receives what ItemGestureDetector reads from the touches: one-finger drags and two-finger
 * pinches, in view pixels.
 */
public interface OnItemGestureListener {

    void onDrag(MotionEvent event, float distanceX, float distanceY);

    /**
     * ds is the span ratio since the last event (over 1 grows), focus is the fingers' middle.
     */
    void onScale(MotionEvent event, float ds, float focusX, float focusY);

    void onFling(MotionEvent event, float ds, float focusX, float focusY, float amount);
}
