/*
 * Keeps one lazily made instance; log writes each message to Logcat at debug level under the tag
 * "Promote" and does not use the context.
 */
package com.cc.promote.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log of the promotion module's ad events.
 */
public class EventLogger {
    private static EventLogger instance;

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.d("Promote", message);
    }
}
