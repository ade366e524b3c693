/*
 * Splits touch events by pointer count. A single finger's down, move and up become drag callbacks
 * in raw screen coordinates, while two or more fingers go to a detector built by
 * GestureDetectorFactory, which reports back through the gesture callbacks. The drag and gesture
 * hooks are empty here so that subclasses can override them. The class is not itself a
 * View.OnTouchListener, so the caller must pass events to onTouchEvent.
 */
package com.welrolin.screenrecorder.widget;

import android.view.MotionEvent;
import android.view.View;

import com.welrolin.screenrecorder.edit.gestures.BaseGestureDetector;
import com.welrolin.screenrecorder.edit.gestures.GestureDetectorFactory;
import com.welrolin.screenrecorder.edit.gestures.GestureListener;
import com.welrolin.screenrecorder.edit.gestures.MultiTouchGestureDetector;

public class GestureTouchListener implements GestureListener {
    private View view;
    private MultiTouchGestureDetector gestureDetector;

    /**
     * Not read anywhere in this class.
     */
    public boolean dragEnabled = true;

    private float startX = 0;
    private float startY = 0;

    private class TouchSimpleGestureListener extends BaseGestureDetector.SimpleGestureListener {

    }

    public GestureTouchListener(View view) {
        this.view = view;
        this.gestureDetector = GestureDetectorFactory.create(view.getContext(), this, new TouchSimpleGestureListener());
    }

    @Override
    public void onRotateGesture(MotionEvent e, float fx, float fy, float fDeltaAngle, float fDeltaScale) {
    }

    @Override
    public void onScaleGesture(MotionEvent e, float fx, float fy, float fDeltaAngle) {
    }

    @Override
    public void onScrollGesture(MotionEvent e, float dx, float dy) {

    }

    /**
     * Move deltas are measured from the down point, not from the previous move. For example, a
     * down at (100,200) followed by a move to (130,190) gives dx=30, dy=-10. Raw coordinates keep
     * the delta independent of where the view itself has moved. Returning true keeps the rest of
     * the gesture's events coming.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {

            float x = event.getRawX();
            float y = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    onDragStart(this.view, startX, startY);
                    break;
                case MotionEvent.ACTION_UP:
                    onDragEnd(this.view, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - startX;
                    float dy = y - startY;
                    onDragMove(this.view, dx, dy);
                    break;
            }

            view.invalidate();

        } else {
            // multi-touch gesture
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Called with the absolute raw down coordinates, even though the parameters are named dx and
     * dy; onDragEnd likewise gets the absolute raw up point.
     */
    public void onDragStart(View v, float dx, float dy) {

    }

    public void onDragMove(View v, float dx, float dy) {

    }

    public void onDragEnd(View v, float dx, float dy) {

    }

}
