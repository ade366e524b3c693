/*
 * Logs a canvas choice under the Canvas action, in the VideoEdit or ImageEdit category, with the
 * caller's value as the label.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class CanvasEvents extends BaseEventLogger {
    public static void logVideoCanvas(String value) {
        Analytics.logEvent(context, "VideoEdit", "Canvas", value);
    }

    public static void logImageCanvas(String value) {
        Analytics.logEvent(context, "ImageEdit", "Canvas", value);
    }
}
