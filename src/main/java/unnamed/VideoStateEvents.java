/*
 * Logs a lost video edit state as a detail event whose two labels are the flags as text, "true" or
 * "false".
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class VideoStateEvents extends BaseEventLogger {
    public static void logLostVideoEditState(boolean shareLoss, boolean dumpLoss) {
        Analytics.logEventDetail(context, "LostVideoEditState", "" + shareLoss, "" + dumpLoss);
    }
}
