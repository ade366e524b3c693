package com.welrolin.screenrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;
import unnamed.OverlayPermissionHelper;

public class FloatViewGuideActivity extends AppActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView turnOnView;
    private TextView useNotificationView;
    private AppCompatCheckBox noAskCheckBox;
    private ImageView optionImage;
    private ImageView switchImage;
    private ImageView handImage;
    private Animation handAnimation;
    private int retryCount;

    /**
     * The int is forwarded only to MainActivity.startWithTab; the guide itself is started right
     * after with no extras.
     */
    public static void launch(Context context, int launchFloatView) {
        MainActivity.startWithTab(context, launchFloatView);
        Intent intent = new Intent(context, FloatViewGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtils.setStatusBarLightMode(this);
        DisplayUtils.setStatusBarColor(this,getResources().getColor(R.color.color_white));
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_float_view_guide;
    }

    @Override
    public void initViews() {
        handAnimation = AnimationUtils.loadAnimation(this, R.anim.float_guide_hand_translate);
        handAnimation.setFillAfter(true);
        // The loop is driven by this listener rather than by repeatCount. Each run starts with the
        // switch shown off and ends with it on, then waits 500 ms before restarting, and
        // setFillAfter keeps the hand at its end position during the pause.
        handAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Callbacks can arrive while finishing or after onDestroy has nulled switchImage,
                // so both cases are checked.
                if (isFinishing() || switchImage == null) {
                    return;
                }
                switchImage.setImageResource(R.drawable.img_float_popup_guide_switch_off);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinishing() || switchImage == null) {
                    return;
                }
                switchImage.setImageResource(R.drawable.img_float_popup_guide_switch_on);
                switchImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHandAnimation();
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startHandAnimation();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        turnOnView = findViewById(R.id.turn_on_tv);
        useNotificationView = findViewById(R.id.use_notification_tv);
        noAskCheckBox = findViewById(R.id.checkbox);
        optionImage = findViewById(R.id.three_option_combine_iv);
        switchImage = findViewById(R.id.switch_iv);
        handImage = findViewById(R.id.hand_iv);
        turnOnView.setOnClickListener(this);
        useNotificationView.setOnClickListener(this);
        noAskCheckBox.setOnCheckedChangeListener(this);
        MiscUtils.setImageResourceSafe(optionImage, R.drawable.img_float_popup_guide_option_combine);
    }

    private void startHandAnimation() {

        // handImage stays null until initData looks it up, so a call made before that is ignored.
        if (handImage == null || isFinishing()) {
            return;
        }

        handImage.startAnimation(handAnimation);
    }

    private void stopHandAnimation() {
        if (handImage != null) {
            handImage.clearAnimation();
        }
    }

    private void finishGuide() {
        finish();
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        finishGuide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_on_tv:
                Analytics.trackEvent("FloatViewGuidePage", "TurnOnFloatingViewButtonClick");
                OverlayPermissionHelper.getInstance().requestOverlayPermission(this, true);
                break;
            case R.id.use_notification_tv:
                Analytics.trackEvent("FloatViewGuidePage", "TurnOnUseNotificationButtonClick");
                finishGuide();
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isFinishing()) {
            return;
        }

        if (isChecked) {
            Analytics.trackEvent("FloatViewGuidePage", "NoAskFloatingGuideAgainButtonClick");
        }

        // Written through the application context on every change, checked or not, so unticking
        // clears the flag again.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("DoNotShowFloatViewGuide", isChecked).apply();
    }

    // Polls the overlay permission every 100 ms until granted or 20 attempts have passed
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkOverlayPermission() {
        // Success sets the count to 20, which becomes 21 after the increment and stops further
        // polling. Example: starting from 0 without the permission, calls at counts 0 through 19
        // each schedule another check, about 2 seconds in all. The call at count 20 only
        // increments.
        if (OverlayPermissionHelper.getInstance().hasOverlayPermission(this)) {
            finishGuide();
            retryCount = 20;
        } else if (retryCount < 20) {
            turnOnView.postDelayed(permissionChecker, 100);
        }
        retryCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageView("FloatViewGuidePage");
        startHandAnimation();
        if (OverlayPermissionHelper.getInstance().hasOverlayPermission(this)) {
            finishGuide();
        }
    }

    private Runnable permissionChecker = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            checkOverlayPermission();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A count of 20 or more means polling ended through success, onPause or exhaustion, so it
        // is reset for a fresh round; a lower count continues where it was.
        if (retryCount >= 20) {
            retryCount = 0;
        }
        // Only request code 5 triggers polling, and only on API 23 and up, which matches the
        // RequiresApi on checkOverlayPermission.
        if (requestCode == 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting 20 halts polling while hidden: a pending check that does not find the permission
        // schedules no further check.
        retryCount = 20;
        stopHandAnimation();
        turnOnView.setBackground(getDrawable(R.drawable.bg_f27832_btn3));
        useNotificationView.setBackground(getDrawable(R.drawable.bg_aeaeae_btn3));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // turnOnView is null if initData never ran; removing permissionChecker stops a queued poll
        // from running after destroy.
        if (turnOnView != null) {
            turnOnView.removeCallbacks(permissionChecker);
        }
        stopHandAnimation();
        // Makes late animation callbacks return early instead of updating the switch image.
        switchImage = null;
    }
}
