/*
 * Shows a full-screen, dimmed overlay window where the user picks audio sources, then passes the
 * choice to settings, the event bus and, when needed, the permission screen. The static show
 * method checks the shared isShowing flag so only one copy is attached. The constructor builds the
 * window parameters and registers a receiver for system-dialog close broadcasts. attach inflates
 * the layout, wires an AudioSourcePanel to it, adds the view and takes focus. The back key, a tap
 * on the root view, the panel's own dismiss callback and the home key all lead to dismiss, which
 * tears the window down and normally brings the tools window back.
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
import android.widget.RelativeLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RequestPermissionActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppSettings;
import unnamed.FloatViewDisplayEvent;
import unnamed.SelectionEvent;

public class AudioSelectWindow implements View.OnClickListener, AudioSourcePanel.AudioSourceListener, AudioSourcePanel.PanelDismissListener {
    /**
     * Static so it is shared across instances: it is set only after addView succeeds and cleared
     * in dismiss, and show reads it to refuse a second window.
     */
    private static boolean isShowing = false;
    private boolean permissionRequested = false;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout layout;
    private View rootView;
    private AudioSourcePanel presenter;
    private AudioSelectWindow.SystemDialogReceiver receiver;

    /**
     * Does nothing while a window is already attached, so repeated calls never stack overlays.
     */
    static void show(Context applicationContext) {
        if (!isShowing) {
            AudioSelectWindow window = new AudioSelectWindow(applicationContext);
            window.attach();
        }
    }

    private AudioSelectWindow(Context applicationContext) {
        this.context = applicationContext;
        this.windowManager = (WindowManager)applicationContext.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();


        // The window type depends on the API level: the application overlay type on O and later,
        // the phone type on M through N, and the toast type below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.START|Gravity.TOP;
        // FLAG_DIM_BEHIND together with dimAmount darkens whatever lies behind this full-screen
        // window.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        this.layoutParams.dimAmount = 0.39F;
        this.layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;

        // Registered on the application instance and unregistered in dismiss, so every constructed
        // window must end in dismiss to release it.
        receiver = new AudioSelectWindow.SystemDialogReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ScreenRecorderApp.getInstance().registerReceiver(receiver, intentFilter);
    }

    private void attach() {
        inflateLayout();

        // isShowing only becomes true if addView does not throw. A failure therefore falls through
        // to the else branch below, where dismiss skips the view removal but still unregisters the
        // receiver.
        try {
            windowManager.addView(layout, layoutParams);
            AudioSelectWindow.isShowing = true;
            if(presenter!=null){
                presenter.refreshState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AudioSelectWindow.isShowing) {
            layout.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }

                    return false;
                }
            });

            // Focus is requested in a posted runnable so that it runs after the view is attached.
            // The window needs focus for the key listener above to receive the back key.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
                    layout.requestFocus();
                    layout.requestFocusFromTouch();
                }
            });
        } else {
            dismiss();
        }

    }

    /**
     * The layout is inflated with no parent because its parent is the window that WindowManager
     * creates. This object becomes the panel's dismiss listener and source listener, and a tap on
     * the root view dismisses the window.
     */
    private void inflateLayout() {
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.audio_select_window, null);
        rootView = layout.findViewById(R.id.root);
        presenter = new AudioSourcePanel(context, rootView);
        presenter.setDismissListener(this);
        rootView.setOnClickListener(this);
        presenter.setAudioSourceListener(this);

    }

    /**
     * Each teardown step has its own try block, so a failure while removing the view still lets
     * the receiver be unregistered and isShowing be cleared.
     */
    private void dismiss() {
        try {
            if (isShowing) {
                windowManager.removeViewImmediate(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ScreenRecorderApp.getInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowing = false;
        // The tools window comes back only when no permission screen was launched from here.
        // onAudioSourceChanged sets the flag just before it opens that screen.
        if(!permissionRequested){
            ToolsWindow.showTools(this.context);
        }
    }

    /**
     * presenter is dropped after the window is gone, so later attach code that checks presenter
     * for null sees none.
     */
    @Override
    public void onPanelDismiss() {
        dismiss();
        presenter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                dismiss();
                break;

        }
    }

    @Override
    public void onAudioSourceChanged(boolean internal, boolean microphone, boolean skipPermissionRequest) {
        if (microphone) {
            if (skipPermissionRequest) {
                ToastUtils.showToastById(R.string.record_audio_deny);
            }
        } else {
            AppSettings.getInstance().setInternalEnabled(internal);
        }

        AppSettings.getInstance().setMicrophoneEnabled(microphone);

        if(skipPermissionRequest){
            EventBus.getDefault().post(new SelectionEvent(!microphone));
        }else{
            // the permission screen takes over, so the tools window is not shown again on dismiss
            permissionRequested = true;
            EventBus.getDefault().post(new FloatViewDisplayEvent(true));
            RequestPermissionActivity.start(context, 5);
        }


    }

    private class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        private SystemDialogReceiver() {
        }

        /**
         * Only the "homekey" reason closes the window; "recentapps", any other reason or a missing
         * extra leaves it open.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        dismiss();
                    } else if (reason.equals(recentAppsValue)) {
                    }
                }
            }

        }
    }
}
