/*
 * Runs the splash screen, which either waits one second or tries to show an interstitial ad before
 * moving on to the float-view guide or the main screen. A single handler message with what 0 acts
 * as the timeout; the ad callbacks cancel it, shorten it or replace it with a direct call.
 * navigateNext picks the destination from a preference read in initData, forwards the launch mode
 * read in onCreate, finishes and detaches the ad listener. Leaving the screen removes any pending
 * message, so no navigation happens after finish.
 */
package com.welrolin.screenrecorder.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ad.AdConfig;
import com.welrolin.screenrecorder.ad.InterstitialAdLoader;
import com.welrolin.screenrecorder.ad.InterstitialAdSession;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;

public class SplashActivity extends BaseActivity2 implements InterstitialAdLoader.InterstitialListener {

    /**
     * Any message runs navigateNext; every message in this class is sent and removed with what 0.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            navigateNext();
        }
    };

    private InterstitialAdLoader splashAd;
    /**
     * Set only when the ad path starts; onAdFailed measures the elapsed time from it.
     */
    private long startTime;
    private boolean shouldShowGuide;
    private int launchMode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent and is forwarded unchanged to whichever screen
        // navigateNext opens.
        launchMode = getIntent().getIntExtra("z3IPa0OC", 0);
        DisplayUtils.setFullScreen(this);
        DisplayUtils.applyStatusBarColor(this, getResources().getColor(R.color.color_F26E3A));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        SharedPreferences prefs = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext());
        // The guide keeps being shown until DoNotShowFloatViewGuide is stored as true.
        shouldShowGuide = !prefs.getBoolean("DoNotShowFloatViewGuide", false);

        boolean shouldShowSplashAd = shouldShowSplashAd();
        if (shouldShowSplashAd) {
            // The AdConfig timeout is posted before the ad is requested, so navigation still
            // happens if the ad never reports back; an ad that is already loaded is shown at once,
            // otherwise onAdReady shows it later.
            handler.sendEmptyMessageDelayed(0, AdConfig.getInstance().getSplashTime());
            startTime = System.currentTimeMillis();
            splashAd = InterstitialAdSession.getInstance().obtain(getApplicationContext(), this);
            if (splashAd.isReady()) {
                splashAd.show();
            }
        } else {
            // Without an ad, the splash stays for one second.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void navigateNext() {
        if (shouldShowGuide) {
            goToFloatViewGuide();
        } else {
            goToMain();
        }
        // Detaching the listener after navigation makes later ad callbacks do nothing here.
        releaseAd();

    }

    private void goToFloatViewGuide() {
        overridePendingTransition(0, 0);
        FloatViewGuideActivity.launch(this, launchMode);
        finish();
    }

    private void goToMain() {
        overridePendingTransition(0, 0);
        MainActivity.startWithTab(this, launchMode);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when leaving for good: the listener is detached and the timeout removed, so a late
        // message cannot open a second screen.
        if (isFinishing()) {
            releaseAd();
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
    }

    private void releaseAd() {
        if (splashAd != null) {
            splashAd.setListener(null);
            splashAd = null;
        }
    }

    @Override
    public void onAdReady() {
        // The ad is shown only while this screen is still active and the ad has not been released.
        if (!isFinishing()) {
            if (splashAd != null) {
                splashAd.show();
                Analytics.trackEvent("SplashAd", "Show");
            }
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        handler.removeMessages(0);
        // Pads the splash to one second from startTime: a failure 300 ms after start leaves 700 ms
        // to wait, while a failure at 980 ms leaves 20 ms, which is not above the 50 ms cut-off,
        // so navigation happens at once.
        long remind = 1000 - (System.currentTimeMillis() - startTime);
        if (remind > 50) {
            handler.sendEmptyMessageDelayed(0, remind);
        } else {
            navigateNext();
        }
    }

    @Override
    public void onAdShown() {
        // Once the ad is shown, the timeout is cancelled and onAdClosed navigates instead.
        handler.removeMessages(0);
    }

    @Override
    public void onAdClosed() {
        navigateNext();
    }

    private boolean shouldShowSplashAd() {
        // When this flag is true the ad is never shown.
        boolean proPaid = PrefsUtils.getBoolean2("kmgJSgyY", false);
        if (proPaid) {
            return false;
        }
        // When the flag is absent or true, it is set to false and the ad is skipped, so the first
        // launch that reaches this check has no ad.
        boolean init = PrefsUtils.getBoolean2("qaU9l5Yt", true);
        if (init) {
            PrefsUtils.putBoolean2("qaU9l5Yt", false);
            return false;
        }
        // Otherwise the ad is shown only once more time than the configured spacing has passed
        // since the stored timestamp.
        long lastShow = PrefsUtils.getLong2("QUQA7jhq", 0L);
        long spaceTime = System.currentTimeMillis() - lastShow;
        return spaceTime > AdConfig.getInstance().getSplashAdSpace();
    }
}
