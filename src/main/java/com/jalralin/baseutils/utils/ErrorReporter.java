package com.jalralin.baseutils.utils;

import android.content.Context;

import java.util.List;

public class ErrorReporter {

    /**
     * No crash-report service is reachable here, so the error goes to the log with its messages
     * and stack trace; Logger writes it to the log file when file writing is on.
     * needToRefreshClient and isAlsoSaveFile have nothing to act on.
     */
    public static void reportError(Context context, Throwable throwable, boolean needToRefreshClient, List<String> messages, boolean isAlsoSaveFile) {
        Logger.e("ErrorReporter", messages == null ? "reportError" : "reportError " + messages, throwable);
    }
}
