/*
 * Base launcher screen that decides whether to show a splash and a splash ad, then moves on to the
 * subclass's next activity. In onCreate it either skips straight ahead or shows the layout and
 * posts message 0 after a delay. The delay is one second when an ad is already available, or
 * SplashAdManager's stop time otherwise, in which case it also starts a load. When the message
 * fires, the ad check is repeated, onAdChecked reports the outcome, the next activity is started,
 * and only then is a ready ad shown. The finished flag makes sure this happens only once.
 */
package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.promote.utils.EventLogger;

import unnamed.SplashAdManager;

public abstract class SplashAd extends AppCompatActivity {
    /**
     * Set before launching so that message 0 is acted on at most once. The skip path sets it too.
     */
    private boolean finished = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (finished) {
                    return;
                }
                finished = true;

                // The check is repeated when the delay ends, so an ad that finished loading during
                // the wait is still shown.
                if (shouldShowAd() && SplashAdManager.getInstance().shouldShowAd(SplashAd.this)) {
                    if (SplashAdManager.getInstance().canShowAd(SplashAd.this)) {
                        Log.e("splash ads", "check has ad - show");
                        EventLogger.getInstance().log(SplashAd.this, "check has ad - show");
                        onAdChecked(true);
                        // The next activity is started and this one finished before tryShowAd is
                        // called.
                        launchNext();
                        SplashAdManager.getInstance().tryShowAd(SplashAd.this);
                    } else {
                        onAdChecked(false);
                        launchNext();
                    }
                } else {
                    onAdChecked(false);
                    launchNext();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SplashAdManager.getInstance().shouldShowSplash(this)) {
            try {
                // The window feature has to be requested before setContentView. If either step
                // throws, it is printed and the layout is still set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            setContentView(getLayoutId());

            if (shouldShowAd() && SplashAdManager.getInstance().shouldShowAd(this)) {
                if (SplashAdManager.getInstance().canShowAd(this)) {
                    Log.e("splash ads", "check has ad");
                    EventLogger.getInstance().log(SplashAd.this, "check has ad");
                    // An ad that is already available means a fixed one-second wait instead of the
                    // manager's stop time.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Log.e("splash ads", "check no ad - load");
                    EventLogger.getInstance().log(SplashAd.this, "check no ad - load");
                    SplashAdManager.getInstance().loadAd(this, getAdUnitId());
                    handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getStopTime(this));
                }
            } else {
                handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getStopTime(this));
            }
        } else {
            // On this path no layout is set and no message is posted, so the handler never runs.
            finished = true;
            launchNext();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops message 0 from launching the next activity after this
        // one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private synchronized void launchNext() {
        startActivity(getNextIntent());
        finish();
    }

    public abstract boolean shouldShowAd();

    public abstract String getAdUnitId();

    public abstract int getLayoutId();

    public abstract Intent getNextIntent();

    public abstract void onAdChecked(boolean show);
}
