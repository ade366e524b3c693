/*
 * Shows short toasts from the application context while reusing one Toast instance. The first call
 * creates and shows it; later calls either re-show it for the same text or swap in new text. The
 * static fields hold that instance, the last text and the times compared between calls.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;

public class ToastUtils {

    private static Toast toast;
    private static Toast currentToast;
    private static String lastMessage;
    private static long lastShownTime;
    private static long now;

    public static void showToast(String msg) {

        // A null application context makes displayToast skip creating the toast; the exception
        // handling there covers failures in makeText or show.
        ToastUtils.displayToast(ScreenRecorderApp.getAppContext(), msg);
    }

    public static void showToastById(int res) {

        Context context = ScreenRecorderApp.getAppContext();
        if (context == null)
            return;

        Resources resources = context.getResources();
        if (resources == null)
            return;

        ToastUtils.displayToast(context, resources.getString(res));
    }

    private static void displayToast(Context context, String msg) {
        if (ToastUtils.currentToast == null) {
            try {
                if (context != null) {
                    // Built from the application context, so the cached toast does not keep an
                    // activity alive.
                    ToastUtils.currentToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    ToastUtils.currentToast.show();
                    ToastUtils.lastShownTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // now is updated only on this reuse path; the assignment at the end copies it into
            // lastShownTime on every path.
            ToastUtils.now = System.currentTimeMillis();
            if (TextUtils.equals(msg, ToastUtils.lastMessage)) {
                if (now -  ToastUtils.lastShownTime > 0) {
                    ToastUtils.currentToast.show();
                }
            } else {
                // Recording the new text lets a following identical message take the plain re-show
                // branch.
                ToastUtils.lastMessage = msg;
                try {
                    ToastUtils.currentToast.setText(msg);
                    ToastUtils.currentToast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ToastUtils.lastShownTime = ToastUtils.now;
    }
}
