package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and requests the "draw over other apps" permission that the floating windows need.
 */
public class OverlayPermissionHelper {

    /** Request code of the settings screen when it is opened for a result. */
    public static final int REQUEST_CODE_OVERLAY = 5;

    private static OverlayPermissionHelper instance;

    /**
     * Lazily created; synchronized so two threads get the same instance.
     */
    public static synchronized OverlayPermissionHelper getInstance() {
        if (instance == null) {
            instance = new OverlayPermissionHelper();
        }
        return instance;
    }

    public boolean canDrawOverlays(Context context) {
        // Before Android 6.0 (API 23) the permission is granted at install, so this is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Same check as canDrawOverlays, as are the next two.
     */
    public boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    public boolean hasPermission(Context context) {
        return canDrawOverlays(context);
    }

    public boolean isOverlayGranted(Context context) {
        return canDrawOverlays(context);
    }

    public void requestPermission(Context context) {
        requestOverlayPermission(context, false);
    }

    public void requestOverlayPermission(Context context) {
        requestOverlayPermission(context, false);
    }

    /** Opens the system overlay settings of this app; an activity may wait for the result. */
    public void requestOverlayPermission(Context context, boolean forResult) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // A result needs an activity; other contexts fall through to a plain start.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
