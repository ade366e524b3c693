package com.welrolin.screenrecorder.log;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes the app's log (logcat) to a file in the cache folder while the user reproduces a problem;
 * the file is then mailed to support.
 */
public class LogService {
    private static Process process;
    private static boolean logging;
    private static String logPath;

    public static synchronized boolean isLogging() {
        return logging;
    }

    public static synchronized String getLogPath() {
        return logPath;
    }

    /**
     * filter: a logcat filter spec such as "*:W"; empty logs everything. The file starts with the
     * device and the time, and logcat appends to it; where logcat can't be run, the file keeps only
     * that line.
     */
    public static synchronized void startLogging(Context context, String filter) {
        // A second start while logging is ignored and keeps the first file.
        if (logging) return;
        // The external cache is used when it exists, else the internal cache.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The time in the name gives each session its own file.
        File file = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(context.getPackageName() + " log, " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                    + ", started " + new Date() + "\n");
        } catch (IOException e) {
            // If the header cannot be written, nothing starts and logging stays false.
            return;
        }
        logPath = file.getAbsolutePath();
        logging = true;
        try {
            // A non-empty filter goes in as logcat's last argument.
            process = filter == null || filter.isEmpty()
                    ? Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logPath})
                    : Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", logPath, filter});
        } catch (IOException e) {
            // If logcat cannot run, logging still reads true and the file holds only the header.
            process = null;
        }
    }

    public static synchronized void stopLogging(Context context) {
        // logPath is kept after stopping, so the last file can still be sent.
        logging = false;
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
