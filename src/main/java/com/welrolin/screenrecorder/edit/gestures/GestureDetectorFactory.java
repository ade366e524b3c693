package com.welrolin.screenrecorder.edit.gestures;

import android.content.Context;

/** Builds the detector that the drag and brush handlers use. */
public class GestureDetectorFactory {
    /**
     * Always the multi-touch detector, and a new one per call, so each caller keeps its own
     * tracking state.
     */
    public static MultiTouchGestureDetector create(Context context, GestureListener listener,
                                                   BaseGestureDetector.SimpleGestureListener simpleListener) {
        return new MultiTouchGestureDetector(context, listener, simpleListener);
    }
}
