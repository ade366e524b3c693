/*
 * Logs the import-failed dialog being shown and its OK button being clicked, both under
 * ImportVideo with an empty formatted label.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class ImportEvents extends BaseEventLogger {
    public static void logShowImportFailedDialog() {
        Analytics.logEvent(context, "ImportVideo", "ShowImportFailedDlg", formatValue(""));
    }

    public static void logClickImportOk() {
        Analytics.logEvent(context, "ImportVideo", "ClickButtonOk", formatValue(""));
    }
}
