/*
 * Logs the outcome of runtime permission requests under RequestPermissions: granted, denied or
 * permanently denied, with the permission list formatted as the label. It also logs the app
 * settings screen being shown and its open button being clicked, with empty formatted labels.
 */
package unnamed;

import java.util.List;

import com.jalralin.baseutils.utils.Analytics;

public class PermissionEvents extends BaseEventLogger {

    public static void logPermissionsGranted(List<String> perms) {
        Analytics.logEvent(context, "RequestPermissions", "PermissionsGranted", formatValue(perms));
    }

    public static void logPermissionsDenied(List<String> perms) {
        // The action is spelled PermissionsDENIED, so reports must match that exact casing.
        Analytics.logEvent(context, "RequestPermissions", "PermissionsDENIED", formatValue(perms));
    }

    public static void logPermissionsPermanentlyDenied(List<String> perms) {
        Analytics.logEvent(context, "RequestPermissions", "PermissionsPermanentlyDenied", formatValue(perms));
    }

    public static void logShowAppSettings() {
        Analytics.logEvent(context, "RequestPermissions", "ShowAppSettingsFragment", formatValue(""));
    }

    public static void logClickOpenSettings() {
        Analytics.logEvent(context, "RequestPermissions", "ClickOpenSettings", formatValue(""));
    }
}
