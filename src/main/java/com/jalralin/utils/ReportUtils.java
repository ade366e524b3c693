/*
 * Keeps two rolling in-memory logs of action names, each entry followed by "|", capped at 8192 and
 * 32768 characters. appendLog does nothing until init has created the buffers.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.Logger;

public class ReportUtils {
    private static final int MAX_REPORT_LOGS_SHORT_SIZE = 8192;
    private static final int MAX_REPORT_LOGS_LONG_SIZE = MAX_REPORT_LOGS_SHORT_SIZE * 4;
    private static StringBuilder shortLog;
    private static StringBuilder longLog;

    public static void init(Context context, boolean appendInitLogs) {
        shortLog = new StringBuilder();
        longLog = new StringBuilder();

    }

    public static void appendLog(final String action) {
        if (shortLog == null) {
            return;
        }

        Logger.log("ReportUtils", action);

        synchronized (ReportUtils.class) {
            shortLog.append(action).append("|");
            if (shortLog.length() > MAX_REPORT_LOGS_SHORT_SIZE) {
                // Trims the oldest characters first: at 8193 characters one is deleted from the
                // front, so an entry can be cut in the middle of its name.
                shortLog.delete(0, shortLog.length() - MAX_REPORT_LOGS_SHORT_SIZE);
            }

            longLog.append(action).append("|");
            if (longLog.length() > MAX_REPORT_LOGS_LONG_SIZE) {
                longLog.delete(0, longLog.length() - MAX_REPORT_LOGS_LONG_SIZE);
            }
        }
    }
}
