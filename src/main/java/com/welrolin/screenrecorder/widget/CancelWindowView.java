/*
 * Shows a full-screen overlay that offers to cancel it or to stop the current recording. The
 * static show entry point checks overlay permission first; without it, the stop action goes
 * straight to the recording service. A new instance builds its window parameters and registers a
 * receiver for system-dialog-close broadcasts in its constructor, and attach then inflates the
 * layout and adds it to the window manager. Every close path ends in dismiss, which shrinks the
 * tools panel. When that animation ends, dismiss removes the window, unregisters the receiver and
 * clears the static showing flag that blocks a second overlay.
 */
package com.welrolin.screenrecorder.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;

import unnamed.OverlayPermissionHelper;

public class CancelWindowView implements View.OnClickListener {

    public static void show(Context context) {
        // Without overlay permission no window can be added, so the recording is stopped directly
        // and nothing is shown.
        if (!OverlayPermissionHelper.getInstance().hasPermission(context)) {
            LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            return;
        }
        // The flag is static, so it guards across all instances: while one overlay is up, or its
        // dismiss animation is still running, later calls do nothing.
        if (showing) {
            return;
        }
        CancelWindowView view = new CancelWindowView(context);
        view.attach();
    }

    private LinearLayout rootView;
    private View containerView;
    private View toolsView;
    private View cancelView;
    private View stopView;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Shared by every instance; set only after addView succeeds and cleared only in the dismiss
     * animation's end callback.
     */
    private static boolean showing = false;
    private SystemDialogReceiver dialogReceiver;

    /**
     * Keeps dismiss from starting a second shrink animation, for example when the back key and a
     * home-key broadcast both arrive.
     */
    private boolean animating;

    public CancelWindowView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take key focus, which the back-key
        // listener in attach depends on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Registered on the application object here and unregistered only when the dismiss
        // animation ends, so every constructed instance has to reach that end callback to release
        // it.
        dialogReceiver = new SystemDialogReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ScreenRecorderApp.getInstance().registerReceiver(dialogReceiver, filter);
    }

    private void attach() {
        inflateViews();
        try {
            windowManager.addView(rootView, layoutParams);
            // Set only on success, so a failed addView leaves showing false and leads to the
            // dismiss call below.
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showing) {
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Focus is requested in a posted runnable, after the view has been added to its
            // window; without focus the key listener gets no back-key events.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();
                    rootView.requestFocusFromTouch();
                }
            });
        } else {
            dismiss();
        }
    }

    private void inflateViews() {
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cancel_window_layout, null);
        containerView = rootView.findViewById(R.id.container);
        toolsView = rootView.findViewById(R.id.tools_content_rl);
        cancelView = rootView.findViewById(R.id.cancel_tv);
        stopView = rootView.findViewById(R.id.stop_tv);

        containerView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        stopView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the background container cancels in the same way as the cancel button.
        if (id == R.id.cancel_tv || id == R.id.container) {
            dismissDelayed();
        } else if (id == R.id.stop_tv) {
            stopRecording();
        }
    }

    private void stopRecording() {
        LiveScreenRecordService.sendAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        dismissDelayed();
    }

    /**
     * Waits 100 ms on the cancel view's message queue before dismissing; if the views were never
     * inflated there is nothing to post to, so dismiss runs at once.
     */
    private void dismissDelayed() {
        if (cancelView == null) {
            dismiss();
        } else {
            cancelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 100);
        }
    }

    private void dismiss() {
        if (animating) {
            return;
        }
        animating = true;
        // Shrinks the tools panel from full size to half size about its own centre, since the
        // pivots are 0.5 relative to itself; the animation lasts 100 ms and speeds up as it runs.
        ScaleAnimation animation = new ScaleAnimation(
                1,
                0.5f,
                1,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is attempted only when the window was actually added, while the receiver
                // is unregistered and the flag cleared in every case.
                animating = false;
                try {
                    if (showing) {
                        windowManager.removeViewImmediate(rootView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ScreenRecorderApp.getInstance().unregisterReceiver(dialogReceiver);
                showing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolsView.startAnimation(animation);
    }

    /**
     * Closes the overlay only when the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS is the home-key
     * value; a null reason, recent apps or any other reason leaves it open.
     */
    private class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        dismiss();
                    } else if (reason.equals(recentAppsValue)) {
                        // the window stays open for the recent apps key
                    }
                }
            }
        }
    }
}
