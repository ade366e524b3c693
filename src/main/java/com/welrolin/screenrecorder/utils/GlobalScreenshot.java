/*
 * Shows the captured bitmap in a full-screen overlay window that takes neither focus nor touches,
 * shrinks it to 40% while fading it out over 400 ms, and after the same delay removes the window
 * and calls onSaved(true). A null bitmap calls onDismissed at once, and onSaved is not called for
 * it. When addView throws a RuntimeException, the animation and the delayed onSaved still run;
 * only the removal is skipped.
 */
package com.welrolin.screenrecorder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The flash after a screenshot: the shot is laid over the screen and shrinks away, then the
 * callback hears that it is saved.
 */
public class GlobalScreenshot {

    public interface Callback {
        void onSaved(boolean needShowResultPage);

        void onDismissed();
    }

    /**
     * Used for both the animation and the removal delay, so the window goes away as the animation
     * ends.
     */
    private static final long DURATION_MS = 400;

    private final Context context;
    private final WindowManager windowManager;

    public GlobalScreenshot(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Plays the flash over the screen; the bars' flags are kept for callers that pass them. */
    public void show(Bitmap bitmap, final Callback callback, boolean statusBarVisible, boolean navBarVisible) {
        if (bitmap == null) {
            callback.onDismissed();
            return;
        }
        final ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        // TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before it; the flags let
        // touches reach the apps below, and TRANSLUCENT lets the fade show.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        boolean added;
        // Adding the window can fail with a RuntimeException; the outcome is recorded instead of
        // thrown.
        try {
            windowManager.addView(view, params);
            added = true;
        } catch (RuntimeException e) {
            added = false;
        }
        // A final copy so the delayed lambda can read it.
        final boolean attached = added;
        view.animate().scaleX(0.4f).scaleY(0.4f).alpha(0f).setDuration(DURATION_MS).start();
        // Posted to the main looper, so removal and callback run on the main thread whichever
        // thread called show; the view is removed only when it was added.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (attached) {
                windowManager.removeView(view);
            }
            callback.onSaved(true);
        }, DURATION_MS);
    }
}
