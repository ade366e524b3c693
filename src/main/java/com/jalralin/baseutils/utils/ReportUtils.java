/*
 * Keeps two rolling in-memory logs of entries each followed by "|", capped at 8192 and 32768
 * characters by dropping the oldest characters. Nothing is recorded until init creates the
 * builders; init ignores its arguments.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;

public class ReportUtils {
    private static StringBuilder shortLog;
    private static StringBuilder longLog;

    public static void init(Context context, boolean isOpenGlLog) {
        shortLog = new StringBuilder();
        longLog = new StringBuilder();
    }

    public static void appendLog(String log) {
        // Before init this returns early and skips even the Logger call.
        if (shortLog == null) {
            return;
        }
        Logger.d("ReportUtils", log);
        synchronized (ReportUtils.class) {
            int shortLength = 8192;
            shortLog.append(log).append("|");
            if (shortLog.length() > shortLength) {
                // Trims from the front to the exact cap, so a length of 8200 loses its first 8
                // characters, which can cut an entry in half.
                shortLog.delete(0, shortLog.length() - shortLength);
            }

            int longLength = shortLength * 4;
            longLog.append(log).append("|");
            if (longLog.length() > longLength) {
                longLog.delete(0, longLog.length() - longLength);
            }
        }
    }
}
