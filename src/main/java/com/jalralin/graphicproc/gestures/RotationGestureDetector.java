package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * Turns two-finger touches into rotation steps: the delta is the change, in degrees, of the angle
 * of the line from the first to the second finger (positive is clockwise on screen, as
 * Matrix.postRotate takes it).
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        boolean onRotateBegin(RotationGestureDetector detector);

        boolean onRotate(RotationGestureDetector detector);

        void onRotateEnd(RotationGestureDetector detector);
    }

    public static class SimpleOnRotationGestureListener implements OnRotationGestureListener {
        @Override
        public boolean onRotateBegin(RotationGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotationGestureDetector detector) {
            return false;
        }

        @Override
        public void onRotateEnd(RotationGestureDetector detector) {
        }
    }

    private final OnRotationGestureListener listener;
    private boolean inProgress;
    private float lastAngle;
    private float rotationDelta;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = angleOf(event);
                    rotationDelta = 0;
                    inProgress = listener == null || listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float angle = angleOf(event);
                    rotationDelta = angle - lastAngle;
                    // atan2 jumps from 180 to -180: take the short way round.
                    if (rotationDelta > 180) {
                        rotationDelta -= 360;
                    } else if (rotationDelta < -180) {
                        rotationDelta += 360;
                    }
                    if (listener == null || listener.onRotate(this)) {
                        lastAngle = angle;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onRotateEnd(this);
                    }
                }
                break;
        }
        return inProgress;
    }

    private static float angleOf(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
