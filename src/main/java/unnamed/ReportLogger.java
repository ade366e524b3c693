/*
 * Writes save outcomes to the Android log under one tag. Counts, plain messages, successes and
 * completions go out at info level; error codes, errors and failed or unfinished saves go out at
 * warning level. Nothing is stored or returned, so the calls may come in any order and any number
 * of times.
 */
package unnamed;

import android.util.Log;

/**
 * Logs how a save went.
 */
public class ReportLogger {
    private static final String TAG = "ReportLogger";

    public static void reportClipCount(int count) {
        Log.i(TAG, "clips " + count);
    }

    public static void logMessage(String message) {
        // String.valueOf turns a null message into the text "null" instead of handing null to
        // Log.i.
        Log.i(TAG, String.valueOf(message));
    }

    public static void logErrorCode(int code) {
        Log.w(TAG, "error code " + code);
    }

    public static void reportError(String message) {
        Log.w(TAG, "error " + message);
    }

    /**
     * Same "error " prefix as the String overload, so a code and a text error look alike in the
     * log.
     */
    public static void reportError(int code) {
        Log.w(TAG, "error " + code);
    }

    public static void reportFreeError(int code) {
        Log.w(TAG, "free save error " + code);
    }

    public static void reportSaveSuccess(boolean free) {
        Log.i(TAG, "save success, free=" + free);
    }

    public static void reportSaveCompleted(boolean free) {
        Log.i(TAG, "save completed, free=" + free);
    }

    public static void reportSaveFailed(boolean free) {
        Log.w(TAG, "save failed, free=" + free);
    }

    public static void reportSaveUnfinished(boolean free) {
        Log.w(TAG, "save unfinished, free=" + free);
    }
}
