/*
 * Base for window views that track whether the display is landscape, judged by width against
 * height. The flag is read at construction and re-read by updateOrientation whenever the
 * registered broadcasts arrive; subclasses call registerOrientationReceiver and
 * unregisterOrientationReceiver in pairs and read isLandscape.
 */
package com.welrolin.screenrecorder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

public abstract class BaseOrientationControlWindowView {
    protected Context context;
    private WindowManager windowManager;
    protected boolean isLandscape;

    public BaseOrientationControlWindowView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Orientation comes from display size, both initially and on later updates.
        isLandscape = windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight();
    }

    protected void registerOrientationReceiver() {
        if (context == null) {
            return;
        }
        IntentFilter screenOrientationReceiver = new IntentFilter();
        // Configuration changes include rotation; the receiver re-reads the size on either action.
        screenOrientationReceiver.addAction("android.intent.action.CONFIGURATION_CHANGED");
        screenOrientationReceiver.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context, which unregister also uses, so the two calls
        // match even when context is an activity.
        context.getApplicationContext().registerReceiver(orientationReceiver, screenOrientationReceiver);
    }

    protected void unregisterOrientationReceiver() {
        if (context == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(orientationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateOrientation() {
        // Landscape when the display is wider than tall, whatever the natural orientation.
        if (windowManager.getDefaultDisplay().getWidth() <= windowManager.getDefaultDisplay().getHeight()) {
            // A square display counts as portrait.
            isLandscape = false;
        } else {
            isLandscape = true;
        }
    }

    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls the overridable updateOrientation, so a subclass override also runs on each
            // broadcast.
            updateOrientation();
        }
    };
}
