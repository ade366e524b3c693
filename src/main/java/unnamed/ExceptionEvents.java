/*
 * Forwards throwables to Analytics.logThrowable with a location tag and an ignore flag; the report
 * shortcut uses the fixed tag ReportErrException with the flag off.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class ExceptionEvents extends BaseEventLogger {
    public static void logReportException(Throwable throwable) {
        logException("ReportErrException", throwable, false);
    }

    public static void logException(String where, Throwable throwable, boolean ignore) {
        Analytics.logThrowable(context, where, throwable, ignore);
    }
}
