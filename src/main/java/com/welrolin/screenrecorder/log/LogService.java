package com.welrolin.screenrecorder.log;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Writes the app's log (logcat) to a file in the cache folder while the user reproduces a problem;
 * the file is then mailed to support.
 */
public class LogService {
    private static Process process;
    private static String logPath;

    public static synchronized boolean isLogging() {
        return process != null;
    }

    public static synchronized String getLogPath() {
        return logPath;
    }

    /** filter: a logcat filter spec such as "*:W"; empty logs everything. */
    public static synchronized void startLogging(Context context, String filter) {
        if (process != null) return;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        try {
            process = filter == null || filter.isEmpty()
                    ? Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file.getAbsolutePath()})
                    : Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file.getAbsolutePath(), filter});
            logPath = file.getAbsolutePath();
        } catch (IOException e) {
            process = null;
        }
    }

    public static synchronized void stopLogging(Context context) {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
