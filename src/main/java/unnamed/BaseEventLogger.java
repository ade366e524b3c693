package unnamed;

import android.content.Context;

/**
 * Base of the event loggers; they hand their events to Analytics with this context.
 */
public class BaseEventLogger {
    protected static Context context;
}
