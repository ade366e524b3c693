/*
 * One lazily made instance; report passes straight to sendEvent, which writes category, action,
 * label and, when given, value to Logcat at debug level under PG_STATS.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.util.Log;

/**
 * Reports the guide's events; they go to the log.
 */
public class StatsReporter {
    private static final String TAG = "PG_STATS";
    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(Context context, String category, String action, String label, Long value) {
        sendEvent(context, category, action, label, value);
    }

    public void sendEvent(Context context, String category, String action, String label, Long value) {
        // A null label prints as "null" while a null value is left off, so ("c", "open", "x", 5L)
        // logs "c open x 5".
        Log.d(TAG, category + " " + action + " " + label + (value == null ? "" : " " + value));
    }
}
