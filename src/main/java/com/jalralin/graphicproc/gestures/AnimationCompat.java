package com.jalralin.graphicproc.gestures;

import android.view.View;

import androidx.core.view.ViewCompat;

public class AnimationCompat {

    public static void postOnAnimation(View view, Runnable runnable) {
        ViewCompat.postOnAnimation(view, runnable);
    }
}
