/*
 * Shows a one-time guide overlay with an animated hand over the floating-view image. initData
 * marks the guide as shown in preferences and binds the views. initViews starts the hand
 * animation, and the OK button finishes the screen. onDestroy opens the main screen unless the
 * destroy is a configuration change. A static flag set by start and read through isLaunchRequested
 * stays true from launch until that final destroy.
 */
package com.welrolin.screenrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

public class MainGuideActivity extends AppActivity implements View.OnClickListener{
    /**
     * Static, so it is shared by all instances in the process and outlives a single activity
     * object.
     */
    private static boolean launchRequested;

    private View container;
    private ImageView floatViewIv;
    private View handIv;
    private View okTv;

    private Animation handAnimation;

    public static void start(Context context) {
        launchRequested = true;
        Intent intent = new Intent(context, MainGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only layout flags are set here. Hiding the system bars waits until the window gains
        // focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky mode is reapplied every time focus returns, because the system bars can
        // reappear while focus is elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    (
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static boolean isLaunchRequested() {
        return launchRequested;
    }

    @Override
    public void initViews() {
        handAnimation = AnimationUtils.loadAnimation(this, R.anim.main_guide_hand_translate);
        // fillAfter keeps the hand at the animation's end position once the animation finishes.
        handAnimation.setFillAfter(true);

        startHandAnimation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_guide;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The flag is written as soon as the guide opens, so the guide counts as seen even if it
        // is closed with back.
        PrefsUtils.getPrefs(this).edit().putBoolean("FirstShowMainGuide", false).apply();

        container = findViewById(R.id.container);
        okTv = findViewById(R.id.guide_ok_tv);
        floatViewIv = findViewById(R.id.guide_float_view_iv);
        handIv = findViewById(R.id.hand_iv);
        // Only the OK button gets a click listener.
        okTv.setOnClickListener(this);

        MiscUtils.setImageResourceSafe(floatViewIv, R.drawable.ic_guide_float_view);
    }

    @Override
    public void onAppReady() {
        super.onAppReady();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.container ||
                id == R.id.guide_ok_tv) {
            finish();
        }
    }

    private void startHandAnimation() {
        if (null != handIv) {
            handIv.startAnimation(handAnimation);
        }
    }

    private void stopHandAnimation() {
        if (null != handIv) {
            handIv.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation is cleared on every destroy, including one caused by a configuration
        // change.
        stopHandAnimation();

        // The main screen opens when the guide is closed, however it was closed; a configuration
        // change makes the guide again and keeps the launch flag.
        if (!isChangingConfigurations()) {
            launchRequested = false;
            MainActivity.startFromPage(this, "MainGuidePage");
        }
    }
}
