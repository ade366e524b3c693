package com.welrolin.screenrecorder.edit.gestures;

import android.view.MotionEvent;

/** Hears the two-finger gestures: turning, pinching and moving, each around the fingers' centre. */
public interface GestureListener {
    /**
     * fDeltaAngle is in degrees since the previous move. fDeltaScale is a ratio, where 1 means
     * unchanged.
     */
    void onRotateGesture(MotionEvent e, float fx, float fy, float fDeltaAngle, float fDeltaScale);

    void onScaleGesture(MotionEvent e, float fx, float fy, float fDeltaScale);

    void onScrollGesture(MotionEvent e, float dx, float dy);
}
