package com.jalralin.graphicproc.gestures;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Runs an animation step on the view's next frame.
 */
public class GestureHelper {

    public static void post(View view, Runnable runnable) {
        ViewCompat.postOnAnimation(view, runnable);
    }
}
