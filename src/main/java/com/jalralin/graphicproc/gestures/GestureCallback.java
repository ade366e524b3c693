package com.jalralin.graphicproc.gestures;

import android.view.MotionEvent;

/**
 * What GestureHandler reports: drags and moves in screen pixels (moves also as a share of the
 * screen's size) and pinch factors.
 */
public interface GestureCallback {

    void onDrag(MotionEvent e, float dx, float dy);

    void onScale(MotionEvent e, float factor, float screenX, float screenY);

    void onMove(MotionEvent e, float screenDx, float screenDy, float normalizedDx, float normalizedDy);
}
