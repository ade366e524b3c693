/*
 * Reports an error as a detailed Error event, labelled with where it came from and its content.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class ErrorEvents extends BaseEventLogger {
    public static void logError(String fromWhere, String content) {
        Analytics.logEventDetail(context, "Error", fromWhere, content);
    }
}
