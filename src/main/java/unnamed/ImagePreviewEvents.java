/*
 * Logs the stages of an image preview under the ImagePreview category: missing file, load start,
 * load failure or success, and a preview click. Each label goes through formatValue; durations are
 * concatenated to text first, so 250 becomes "250".
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class ImagePreviewEvents extends BaseEventLogger {

    public static void logFileNotFound() {
        Analytics.logEvent(context, "ImagePreview", "FileNotFound", formatValue(""));
    }

    public static void logLoadStarted() {
        Analytics.logEvent(context, "ImagePreview", "LoadStarted", formatValue(""));
    }

    public static void logLoadFailed(long duration) {
        Analytics.logEvent(context, "ImagePreview", "LoadFailed", formatValue(duration + ""));
    }

    public static void logLoadSuccess(long duration) {
        Analytics.logEvent(context, "ImagePreview", "LoadSuccess", formatValue(duration + ""));
    }

    public static void logClickPreview() {
        Analytics.logEvent(context, "ImagePreview", "ClickPreview", formatValue(""));
    }
}
