/*
 * Checks runtime-permission results and explains a needed permission, either in an AlertDialog or
 * in a full-screen PopupWindow. Both public show methods go through showPermissionDialogInternal,
 * which picks the form from usePopup. showPermissionDialog passes openSettings false, so the
 * button requests the permission. showPermissionDialogWithAction passes true, so the button runs
 * the caller's listener and then opens this app's system settings page. Every request uses request
 * code 2, so the activity's result handler should match code 2 and pass grantResults to
 * verifyPermissions.
 */
package com.welrolin.screenrecorder.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.welrolin.screenrecorder.R;

public class PermissionUtils {
    public static final String[] cameraPermissions = { Manifest.permission.CAMERA };
    public static final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static final String[] audioPermissions = { Manifest.permission.RECORD_AUDIO };

    /**
     * Returns true only when the array is non-empty and every entry is PERMISSION_GRANTED. A null
     * or empty array counts as denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) {
            Log.e("PermissionUtils", "verifyPermissions-failed: grantResults == null || grantResults.length <= 0.");
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.e("PermissionUtils", "verifyPermissions-failed: result != PackageManager.PERMISSION_GRANTED.");
                return false;
            }
        }
        Log.e("PermissionUtils", "verifyPermissions-success.");
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 (M) permissions are granted at install, so the check is skipped and the
        // answer is true.
        if (!PermissionUtils.needsRuntimePermission()) {
            return true;
        }
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Only the popup form uses dismissListener and type. The dialog form always shows storage text
     * and requests storage.
     */
    public static void showPermissionDialog(final Activity activity, final boolean usePopup, PopupWindow.OnDismissListener dismissListener, int type) {
        PermissionUtils.showPermissionDialogInternal(activity, false, null, dismissListener, usePopup, type);
    }

    /** The action of a permission dialog's button. */
    public interface PermissionAction extends View.OnClickListener {
        void doAction(View view);

        /**
         * The default onClick forwards to doAction. Since doAction is the only abstract method, a
         * lambda can implement this interface.
         */
        @Override
        default void onClick(View view) {
            doAction(view);
        }
    }

    public static void showPermissionDialogWithAction(final Activity activity, final View.OnClickListener clickListener, final boolean usePopup, final int type, final PopupWindow.OnDismissListener dismissListener) {
        PermissionUtils.showPermissionDialogInternal(activity, true, clickListener, dismissListener, usePopup, type);
    }

    public static void openAppSettings(Context context) {
        // Opens the system app-details screen for this package, built as a "package:" URI from the
        // package name.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private static void showPermissionDialogInternal(Activity activity, boolean openSettings, View.OnClickListener clickListener, PopupWindow.OnDismissListener dismissListener, boolean usePopup, int type) {
        if (usePopup) {
            showPermissionPopup(activity, openSettings, clickListener, dismissListener, type);
        } else {
            showPermissionRequestDialog(activity, openSettings, clickListener, dismissListener);
        }
    }

    /**
     * Activity.requestPermissions exists only from API 23, hence the NewApi suppression.
     */
    @SuppressLint({"NewApi"})
    private static void showPermissionRequestDialog(final Activity activity, final boolean openSettings, final View.OnClickListener clickListener, PopupWindow.OnDismissListener dismissListener) {
        View contentView = LayoutInflater.from((Context)activity).inflate(R.layout.dialog_permission_view, null);
        // Not cancelable, so back presses and outside touches leave it open; only the button
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)activity).setView(contentView).setCancelable(false);
        AlertDialog dialog = builder.show();
        // Width is 280dp converted to pixels; -2 is WRAP_CONTENT for the height.
        dialog.getWindow().setLayout(DisplayUtils.dpToPx((Context)activity, 280.0f), -2);
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // If the activity is finishing, the tap does nothing and the dialog stays up.
                if (activity.isFinishing()) {
                    return;
                }
                if (openSettings) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    PermissionUtils.openAppSettings((Context)activity);
                } else {
                    // Requests storage permissions with code 2 whatever type the caller passed.
                    activity.requestPermissions(storagePermissions, 2);
                }
                dialog.dismiss();
            }
        };
        MiscUtils.setImageResourceSafe((ImageView)contentView.findViewById(R.id.image), R.drawable.img_permission);
        TextView desc = (TextView)contentView.findViewById(R.id.desc);
        TextView btn = (TextView)contentView.findViewById(R.id.btn);
        desc.setText(R.string.request_permission_tip);
        if (openSettings) {
            TextView desc2 = (TextView)contentView.findViewById(R.id.desc2);
            desc2.setText((CharSequence)activity.getString(R.string.permission_desc));
            desc2.setVisibility(View.VISIBLE);
        }
        btn.setText(openSettings ? R.string.open_setting : R.string.allow);
        contentView.findViewById(R.id.btn).setOnClickListener(btnClickListener);
    }
    @SuppressLint({"NewApi", "StringFormatInvalid"})
    private static void showPermissionPopup(final Activity activity, final boolean openSettings, final View.OnClickListener clickListener, PopupWindow.OnDismissListener dismissListener, int permissionType) {
        View contentLayout = LayoutInflater.from((Context) activity).inflate(R.layout.dialog_permission, null);

        TextView desc = (TextView) contentLayout.findViewById(R.id.desc);
        TextView btn = (TextView) contentLayout.findViewById(R.id.btn);

        // Type 2 selects the audio prompt and type 1 the storage prompt. Any other value selects
        // the camera prompt, whose text is formatted with the app name.
        if (permissionType == 2) {
            MiscUtils.setImageResourceSafe((ImageView) contentLayout.findViewById(R.id.image), R.drawable.img_microphone_permission);
            desc.setText(R.string.request_audio_permission_tip);
            if (openSettings) {
                TextView desc2 = (TextView) contentLayout.findViewById(R.id.desc2);
                desc2.setText((CharSequence) activity.getString(R.string.audio_permission_desc));
                desc2.setVisibility(View.VISIBLE);
            }
        } else if (permissionType == 1) {
            MiscUtils.setImageResourceSafe((ImageView) contentLayout.findViewById(R.id.image), R.drawable.img_permission);
            desc.setText(R.string.request_permission_tip);
            if (openSettings) {
                TextView desc2 = (TextView) contentLayout.findViewById(R.id.desc2);
                desc2.setText((CharSequence) activity.getString(R.string.permission_desc));
                desc2.setVisibility(View.VISIBLE);
            }
        } else {
            MiscUtils.setImageResourceSafe((ImageView) contentLayout.findViewById(R.id.image), R.drawable.img_camera_permission);
            desc.setText(activity.getString(R.string.request_camera_permission_tip, activity.getString(R.string.app_name)));
            if (openSettings) {
                TextView desc2 = (TextView) contentLayout.findViewById(R.id.desc2);
                // In settings mode the camera prompt joins three strings with newlines to give
                // step-by-step instructions.
                desc2.setText(activity.getString(R.string.open_settings_0) + "\n" + activity.getString(R.string.tap_permissions) + "\n" + activity.getString(R.string.camera_permission_desc));
                desc2.setVisibility(View.VISIBLE);
            }
        }

        btn.setText(openSettings ? R.string.open_setting : R.string.allow);
        // -1 is MATCH_PARENT for both sizes, so the popup covers the screen. true makes it
        // focusable so it receives key events.
        final PopupWindow popup = new PopupWindow(contentLayout, -1, -1, true);
        if (dismissListener != null) {
            popup.setOnDismissListener(dismissListener);
        }
        // One listener serves the close icon, the main button and the whole content layout. Only
        // the view with id btn acts, and every tap ends by dismissing, so tapping the background
        // closes the popup.
        View.OnClickListener clicklistener = new View.OnClickListener() {
            public void onClick(View v) {
                if (activity.isFinishing()) {
                    return;
                }
                if (v.getId() == R.id.btn) {
                    if (openSettings) {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                        PermissionUtils.openAppSettings(activity);
                    } else {
                        // The button requests the permission matching the type, with code 2.
                        activity.requestPermissions(permissionType == 2 ? PermissionUtils.audioPermissions : (permissionType == 1 ? PermissionUtils.storagePermissions : PermissionUtils.cameraPermissions), 2);
                    }
                }
                popup.dismiss();
            }
        };
        contentLayout.findViewById(R.id.close).setOnClickListener(clicklistener);
        btn.setOnClickListener(clicklistener);
        contentLayout.setOnClickListener(clicklistener);
        popup.setContentView(contentLayout);
        // A transparent ColorDrawable background together with outside-touchable lets touches
        // outside the popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        // Showing is posted to the decor view so it runs once the window can host a popup. The
        // finishing check is repeated because the activity may finish before the posted task runs.
        // Gravity 0 at offset 0,0 anchors it to the top-left.
        activity.getWindow().getDecorView().post(new Runnable() {
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
            }
        });
    }
}
