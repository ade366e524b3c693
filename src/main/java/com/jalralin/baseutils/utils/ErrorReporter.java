package com.jalralin.baseutils.utils;

import android.content.Context;

import java.util.List;

public class ErrorReporter {

    /**
     * Has no body, so every argument is ignored and calling it has no effect.
     */
    public static void reportError(Context context, Throwable throwable, boolean needToRefreshClient, List<String> messages, boolean isAlsoSaveFile) {
    }
}
