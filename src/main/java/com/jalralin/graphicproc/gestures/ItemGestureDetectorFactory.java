package com.jalralin.graphicproc.gestures;

import android.content.Context;

public class ItemGestureDetectorFactory {

    public static ItemGestureDetector create(Context context, OnItemGestureListener listener,
                                             RotationGestureDetector.OnRotationGestureListener rotationListener) {
        return new ItemGestureDetector(listener, rotationListener);
    }
}
