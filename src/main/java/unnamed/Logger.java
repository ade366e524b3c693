package unnamed;

import android.util.Log;

/**
 * Debug log lines of the live service.
 */
public class Logger {

    public static void log(String tag, String message) {
        // Debug level; tag and message go to logcat as given.
        Log.d(tag, message);
    }
}
