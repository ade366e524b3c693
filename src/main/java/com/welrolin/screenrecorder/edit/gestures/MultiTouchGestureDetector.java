/*
 * Turns each two-pointer event into the pair's centre, spacing and angle. It compares these with
 * the values kept from the previous event to report scroll, scale and rotation to the listener.
 * The first event of a pair only records a baseline, and fewer than two pointers ends tracking.
 */
package com.welrolin.screenrecorder.edit.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reads two-finger moves as a move of their centre, a change of their distance (scale) and a
 * turn of the line between them (angle in degrees), each reported against the previous move.
 */
public class MultiTouchGestureDetector extends BaseGestureDetector {
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    private boolean tracking;

    public MultiTouchGestureDetector(Context context, GestureListener listener, SimpleGestureListener simpleListener) {
        super(context, listener, simpleListener);
    }

    @Override
    protected boolean handleMultiTouch(MotionEvent e) {
        // With fewer than two pointers, tracking stops and false is returned; the stored values
        // are left untouched.
        if (e.getPointerCount() < 2) {
            tracking = false;
            return false;
        }
        float x = (e.getX(0) + e.getX(1)) / 2;
        float y = (e.getY(0) + e.getY(1)) / 2;
        float dx = e.getX(1) - e.getX(0);
        float dy = e.getY(1) - e.getY(0);
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        int action = e.getActionMasked();
        // A new pointer or a restart only sets the baseline below, so the first step reports no
        // jump.
        if (action == MotionEvent.ACTION_POINTER_DOWN || !tracking) {
            tracking = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Example: fingers spreading from 100 to 150 pixels apart give a scale of 1.5. A zero
            // previous distance reports 1.
            float scale = lastDistance > 0 ? distance / lastDistance : 1f;
            listener.onScrollGesture(e, x - lastX, y - lastY);
            listener.onScaleGesture(e, x, y, scale);
            float turn = angle - lastAngle;
            // atan2 wraps at ±180 degrees. A turn from 179 to -179 first reads -358 and is brought
            // back to 2.
            if (turn > 180f) {
                turn -= 360f;
            } else if (turn < -180f) {
                turn += 360f;
            }
            listener.onRotateGesture(e, x, y, turn, scale);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            tracking = false;
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
