package com.welrolin.screenrecorder.edit.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Passes one-finger events to Android's gesture detector; subclasses read the multi-touch ones. */
public abstract class BaseGestureDetector {

    /** Taps, flings and long presses; every callback does nothing unless overridden. */
    public static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    protected final GestureListener listener;
    private final GestureDetector detector;

    /**
     * simpleListener goes to Android's GestureDetector. listener is kept for the subclasses'
     * multi-touch callbacks.
     */
    protected BaseGestureDetector(Context context, GestureListener listener, SimpleGestureListener simpleListener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, simpleListener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Called as its own statement so both detectors always see the event; placed after a true
        // result in the ||, it would be skipped.
        boolean handled = detector.onTouchEvent(event);
        return handleMultiTouch(event) || handled;
    }

    protected abstract boolean handleMultiTouch(MotionEvent event);
}
