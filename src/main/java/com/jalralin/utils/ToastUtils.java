/*
 * Shows toasts from any thread. Calls made on the main thread show at once; calls from other
 * threads are posted to a handler bound to the main looper. Before showing, a context that is a
 * finishing Activity is skipped, and the toast itself always uses the application context.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示文本类型的Toast
     */
    public static void showToast(Context context, CharSequence msg) {
        showToastDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int id, int duration) {
        if (context == null) {
            return;
        }
        // The string is resolved on the calling thread, before any posting.
        showToastDuration(context, context.getResources().getString(id), duration);
    }

    public static void showToastDuration(final Context context, final CharSequence msg, final int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastIfAlive(context, msg, duration);
            return;
        }
        // The finishing check runs when the posted task executes, not when it is posted, so an
        // activity that finishes in between gets no toast.
        mainHandler.post(() -> showToastOnUiThread(context, msg, duration));
    }

    private static void showToastOnUiThread(Context context, CharSequence msg, int duration) {
        showToastIfAlive(context, msg, duration);
    }

    private static void showToastIfAlive(Context context, CharSequence msg, int duration) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

}
