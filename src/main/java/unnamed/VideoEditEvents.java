/*
 * Logs video edit choices (background blur, applied colour, apply to all) under the VideoEdit
 * category. Blur levels are turned into fixed names by getBlurName before logging.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class VideoEditEvents extends BaseEventLogger {
    public static void logBackgroundBlur(int blurLevel) {
        Analytics.logEvent(context, "VideoEdit", "Background", getBlurName(blurLevel));
    }

    public static void logApplyColor(int color) {
        Analytics.logEvent(context, "VideoEdit", "ApplyColor", formatValue(color + ""));

    }

    public static void logApplyAll() {
        // Unlike the other methods, the label here is a raw empty string, not passed through
        // formatValue.
        Analytics.logEvent(context, "VideoEdit", "ApplyAll", "");
    }

    public static void logBackgroundBlurName(String name) {
        Analytics.logEvent(context, "VideoEdit", "Background", formatValue(name));
    }

    /**
     * Example: level 3 maps to BLUR_BG_MEDIUM, -2 to BLUR_CUSTOM, and an unlisted value such as 7
     * to BLUR_UNKNOWN.
     */
    public static String getBlurName(int blurLevel) {
        switch (blurLevel) {
            case -1:
                return "BLUR_BG_OFF";
            case 0:
                return "BLUR_BG_NO_BLUR";
            case 1:
                return "BLUR_BG_MORE_LIGHT";
            case 2:
                return "BLUR_BG_LIGHT";
            case 3:
                return "BLUR_BG_MEDIUM";
            case 4:
                return "BLUR_BG_HEAVY";
            case -2:
                return "BLUR_CUSTOM";
            default:
                return "BLUR_UNKNOWN";
        }
    }
}
