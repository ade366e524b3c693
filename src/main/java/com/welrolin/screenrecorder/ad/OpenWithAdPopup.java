/*
 * Shows a dialog that offers another app, with the four entry points differing only in the title
 * and description they show. The dialog's button opens the app when it is installed and has a
 * launch intent, and otherwise opens its store page with a referrer that names the placement.
 */
package com.welrolin.screenrecorder.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;

/**
 * A house ad in a popup: offers another app for a task this one does not do. An installed app is
 * opened, otherwise its store page is, tagged with the placement that showed the offer.
 */
public class OpenWithAdPopup {

    public static void show(Activity activity, String placement, String packageName) {
        showPopup(activity, placement, packageName, R.string.promo_photo_editor_title, R.string.promo_photo_editor_desc);
    }

    public static void showVideoDownloadAd(Activity activity, String placement, String packageName) {
        showPopup(activity, placement, packageName, R.string.promo_video_downloader_title, R.string.promo_video_downloader_desc);
    }

    public static void showFileManagerAd(Activity activity, String placement, String packageName) {
        showPopup(activity, placement, packageName, R.string.promo_file_manager_title, R.string.promo_file_manager_desc);
    }

    public static void showTransferAd(Activity activity, String placement, String packageName) {
        showPopup(activity, placement, packageName, R.string.promo_file_transfer_title, R.string.promo_file_transfer_desc);
    }

    private static void showPopup(final Activity activity, final String placement, final String packageName, int titleRes, int descRes) {
        // A finishing activity gets no dialog, since its window is on the way out.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The choice between opening and installing is made once, when the dialog is built; an
        // enabled package without a launcher activity has a null launch intent and is treated as
        // not installed.
        final Intent launch = MiscUtils.isPackageEnabled(activity, packageName)
                ? activity.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(descRes)
                .setPositiveButton(launch != null ? R.string.promo_open : R.string.install, (dialog, which) -> {
                    if (launch != null) {
                        activity.startActivity(launch);
                    } else {
                        // The referrer value is URL-encoded because it sits inside one query
                        // parameter: placement "home" gives
                        // "&referrer=utm_source%3DXRecorder%26utm_medium%3Dhome".
                        AppUtils.openAppStore(activity, packageName, "&referrer=utm_source%3DXRecorder%26utm_medium%3D" + placement);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
