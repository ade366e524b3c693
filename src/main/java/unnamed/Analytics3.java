package unnamed;

import com.jalralin.baseutils.utils.Logger;

/**
 * Store and download events (store pages, sticker and emoji downloads); they are written to the
 * app's log, no analytics service is contacted.
 */
public class Analytics3 {
    private static final String TAG = "StoreEvents";

    public static void log(String event) {
        Logger.info(TAG, event);
    }

    public static void logEvent(String event) {
        Logger.info(TAG, event);
    }

    public static void logEvent(String event, String value) {
        Logger.info(TAG, event + ": " + value);
    }

    /** secondary marks events that are only kept in the detailed log. */
    public static void logEvent(String event, String value, boolean secondary) {
        // A detail event gets a suffix, e.g. "Open: sticker (detail)".
        Logger.info(TAG, event + ": " + value + (secondary ? " (detail)" : ""));
    }

    public static void logError(String source, String message, boolean secondary) {
        // Logged as "Error/" plus the source, e.g. "Error/Store: timeout". logDuration and
        // logValue prefix "Duration/" and "Value/" the same way.
        logEvent("Error/" + source, message, secondary);
    }

    public static void logDuration(String source, String seconds, boolean secondary) {
        logEvent("Duration/" + source, seconds, secondary);
    }

    public static void logValue(String key, String value, boolean secondary) {
        logEvent("Value/" + key, value, secondary);
    }

    public static void trackEvent(String event) {
        Logger.info(TAG, event);
    }
}
