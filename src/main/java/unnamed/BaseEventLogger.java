package unnamed;

import android.content.Context;

/**
 * Base of the event loggers; they hand their events to Analytics with this context.
 */
public class BaseEventLogger {
    /**
     * Shared by every logger; it stays null until something sets it.
     */
    protected static Context context;

    /** The value an event is logged with: the text (or a list's text) as given, "" for none. */
    protected static String formatValue(Object value) {
        // A null value is logged as the empty string, never as the text "null" that String.valueOf
        // would give.
        return value == null ? "" : String.valueOf(value);
    }
}
