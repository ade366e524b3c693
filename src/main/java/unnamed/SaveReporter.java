/*
 * Writes what the editor learns about opened and saved media to the Android info log under one
 * tag. Each method puts a fixed phrase before its strings and keeps no state, so the set methods
 * only log their range and store nothing.
 */
package unnamed;

import android.util.Log;

/**
 * Logs what the editor learns about the media it opens and saves.
 */
public class SaveReporter {
    private static final String TAG = "SaveReporter";

    public static void recordSource(String source, String uri) {
        // Source and uri are joined by a space, and a null one is written as "null" by the string
        // concatenation.
        Log.i(TAG, "source " + source + " " + uri);
    }

    public static void recordVideoFormat(String format) {
        Log.i(TAG, "video format " + format);
    }

    public static void recordAudioFormat(String format) {
        Log.i(TAG, "audio format " + format);
    }

    public static void recordError(String error) {
        // Errors go out at info level, like every other entry here.
        Log.i(TAG, "error " + error);
    }

    public static void reportSaveDuration(String range) {
        Log.i(TAG, "saved duration " + range);
    }

    public static void setOriginalDurationRange(String range) {
        Log.i(TAG, "original duration " + range);
    }

    public static void setCutDurationRange(String range) {
        Log.i(TAG, "cut duration " + range);
    }

    public static void logApplyAllType(String type) {
        Log.i(TAG, "apply to all " + type);
    }
}
