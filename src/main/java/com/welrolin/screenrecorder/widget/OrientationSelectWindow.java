/*
 * Overlay window for choosing auto, landscape or portrait as the recording orientation. show first
 * checks the overlay permission through OverlayPermissionHelper and asks for it instead of showing
 * when it is missing; otherwise it builds one window, guarded by the static isShowing. attach
 * marks the current choice using drawable levels. Tapping an option saves it to preferences, posts
 * an IndexHolder event, reopens the tools window and dismisses after 100 ms. Dismissal plays a
 * shrink animation on the tools content, and only when that ends is the window removed, the
 * receiver unregistered and isShowing cleared.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.IndexHolder;
import unnamed.OverlayPermissionHelper;

public class OrientationSelectWindow implements View.OnClickListener{
    /**
     * Static, so it is shared by all instances and blocks a second window until the dismiss
     * animation has finished.
     */
    private static boolean isShowing = false;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout layout;
    private View container;
    private View closeView;
    private View autoOption;
    private View landscapeOption;
    private View portraitOption;
    private View toolsContent;
    private ImageView autoIcon;
    private ImageView landscapeIcon;
    private ImageView portraitIcon;
    private OrientationReceiver receiver;
    private int orientation = 0;
    /**
     * Stops dismiss from starting a second animation while one is running, for example after a
     * second tap within 100 ms or a home key press during the shrink.
     */
    private boolean dismissing;

    public static void show(Context context, int orientation) {
        if(!OverlayPermissionHelper.getInstance().hasPermission(context)){
            OverlayPermissionHelper.getInstance().requestPermission(context);
            return;
        }
        if (!isShowing) {
            OrientationSelectWindow window = new OrientationSelectWindow(context);
            window.attach(orientation);
        }
    }

    /**
     * Uses the overlay type on O and later and the phone type otherwise. There is no dim flag, so
     * unlike the audio window the screen behind is not darkened.
     */
    private OrientationSelectWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.START|Gravity.TOP;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;


        receiver = new OrientationReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application instance and unregistered only when the dismiss animation
        // ends.
        ScreenRecorderApp.getInstance().registerReceiver(receiver, intentFilter);
    }

    private void attach(int orientation) {
        this.orientation = orientation;
        inflateLayout();


        // As in the audio window, isShowing is set only when addView succeeds; otherwise the else
        // branch below starts dismiss, whose end step skips the removal.
        try {
            windowManager.addView(layout, layoutParams);
            OrientationSelectWindow.isShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (OrientationSelectWindow.isShowing) {
            layout.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }

                    return false;
                }
            });


            // Focus is taken after attachment so the back-key listener above receives key events.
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
     * A drawable level of 1 marks an icon as selected. Only the icon for the current orientation
     * is raised and the others are not changed, so a value outside 0 to 2 highlights none.
     */
    private void inflateLayout() {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.orientation_select_window_layout, null);

        container = layout.findViewById(R.id.container);
        toolsContent = layout.findViewById(R.id.tools_content_rl);
        closeView = layout.findViewById(R.id.close_iv);
        autoOption = layout.findViewById(R.id.auto_ll);
        landscapeOption = layout.findViewById(R.id.landscape_ll);
        portraitOption = layout.findViewById(R.id.portrait_ll);
        autoIcon = (ImageView)layout.findViewById(R.id.iv_auto);
        landscapeIcon = (ImageView)layout.findViewById(R.id.iv_landscape);
        portraitIcon = (ImageView)layout.findViewById(R.id.iv_portrait);


        container.setOnClickListener(this);
        closeView.setOnClickListener(this);
        autoOption.setOnClickListener(this);
        landscapeOption.setOnClickListener(this);
        portraitOption.setOnClickListener(this);

        // 0 auto, 1 landscape, 2 portrait
        if(orientation == 0) {
            autoIcon.getDrawable().setLevel(1);
        }else if(orientation == 1){
            landscapeIcon.getDrawable().setLevel(1);
        }else if(orientation == 2){
            portraitIcon.getDrawable().setLevel(1);
        }
    }

    /**
     * Choosing an option shows the tools window before the delayed dismissal. The close icon and a
     * tap on the outer container only dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_ll:
            case R.id.landscape_ll:
            case R.id.portrait_ll:
                saveOrientation(v);
                ToolsWindow.showTools(this.context);
                dismissDelayed();
                break;
            case R.id.close_iv:
                dismissDelayed();
                break;
            case R.id.container:
                dismissDelayed();
                break;
        }
    }

    /**
     * All three levels are rewritten so that exactly one icon is highlighted. Example: tapping
     * landscape sets the levels to 0, 1 and 0, saves 1 under "Orientation" with an asynchronous
     * apply, and posts IndexHolder(1). Any other view leaves value at 0.
     */
    private void saveOrientation(View v) {

        int value = 0;
        if(v.getId()==R.id.auto_ll){
            autoIcon.getDrawable().setLevel(
                    1);
            landscapeIcon.getDrawable().setLevel(
                    0);
            portraitIcon.getDrawable().setLevel(
                    0);
            value = 0;
        }else if(v.getId()==R.id.landscape_ll){
            autoIcon.getDrawable().setLevel(
                    0);
            landscapeIcon.getDrawable().setLevel(
                    1);
            portraitIcon.getDrawable().setLevel(
                    0);
            value = 1;
        }else if(v.getId()==R.id.portrait_ll){
            value = 2;
            autoIcon.getDrawable().setLevel(
                    0);
            landscapeIcon.getDrawable().setLevel(
                    0);
            portraitIcon.getDrawable().setLevel(
                    1);
        }

        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit()
                .putInt("Orientation",value).apply();

        EventBus.getDefault().post(new IndexHolder(value));

    }

    /**
     * Posts the dismissal on closeView with a 100 ms delay; if closeView is null, the window is
     * dismissed at once.
     */
    private void dismissDelayed() {
        if(closeView==null){
            dismiss();
            return;
        }
        closeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 100);
    }


    private void dismiss(){
        if(dismissing){
            return;
        }
        dismissing = true;

        // Shrinks from full size to half size around the view's centre. The window is only removed
        // in onAnimationEnd, so it stays on screen for the 100 ms of the animation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,.5f,1.0f,.5f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);

        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is reset before teardown. Removal happens only while isShowing is true,
                // and isShowing is cleared last.
                dismissing = false;
                try {
                    if (isShowing) {
                        windowManager.removeViewImmediate(layout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                ScreenRecorderApp.getInstance().unregisterReceiver(receiver);

                isShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolsContent.startAnimation(scaleAnimation);
    }

    private class OrientationReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        private OrientationReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the "homekey" reason triggers the animated dismiss; other reasons or a missing
            // extra are ignored.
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
