/*
 * Logs in-app ad actions with the formatted info as the label, and banner ad clicks as detailed
 * events keyed by module name and module info.
 */
package unnamed;

import com.jalralin.baseutils.utils.Analytics;

public class InAppAdEvents extends BaseEventLogger {
    public static void logInAppAdAction(String info) {
        Analytics.logEvent(context, "InAppAd", "ActionInAppAd", formatValue(info));
    }

    public static void logBannerAdClicked(String moduleName, String moduleInfo) {
        Analytics.logEventDetail(context, "BannerAdClicked", moduleName, moduleInfo);
    }
}
