/*
 * Every method uses the single main-looper Handler, so runnables run on the main thread in the
 * order they were posted, from whichever thread posts them.
 */
package com.jalralin.baseutils.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread through one shared Handler.
 */
public class HandlerUtils {
    /**
     * Built at class load; binding it to the main looper explicitly lets the class be first
     * touched from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static void removeCallback(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Drops only pending posts of this same Runnable instance; one that is already running is
        // not stopped.
        MAIN_HANDLER.removeCallbacks(runnable);
    }
}
