/*
 * Robolectric tests check the interstitial gate and the splash settings. Both are read from config
 * JSON stored in the region prefs. The interstitial test resets the stored last-show time to take
 * the time gap out of play, so the show count alone decides. The splash test compares the defaults
 * with the values read from splash_config.
 */
package com.cc.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.InterstitialAdConfig;
import unnamed.InterstitialAdGate;
import unnamed.InterstitialAdListener;
import unnamed.RegionUtils;
import unnamed.SplashAdManager;

/** Interstitial spacing and daily cap, and the splash rules read from the region config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsInterstitialRulesTest {
    private Context app;
    private final List<String> events = new ArrayList<>();
    /**
     * Records callbacks as strings so the test can compare their order.
     */
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onAdLoaded(InterstitialAdManager.AdNetwork n) { events.add("loaded"); }
        public void onAdClicked(InterstitialAdManager.AdNetwork n) { events.add("clicked"); }
        public void onAdClosed(InterstitialAdManager.AdNetwork n) { events.add("closed"); }
        public void onAdFailed(InterstitialAdManager.AdNetwork n) { events.add("failed"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A new manager is used for each attempt. idleFor advances the fake clock 10 seconds so the
     * posted work that closes the ad runs. Returns whether the show was accepted.
     */
    private boolean loadAndShow() {
        InterstitialAdManager manager = new InterstitialAdManager();
        manager.loadInterstitial(app, "unit", listener);
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = manager.showInterstitial(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return shown;
    }

    @Test
    public void interstitialsKeepTheGapAndTheDailyCap() {
        RegionUtils.getPrefs(app).edit().putString("interstitial_config",
                "{\"interstitialad_count\":2,\"interstitialad_update_interval\":1}").apply();
        // The config must be loaded after the prefs are written so the singleton reads the new
        // limits.
        InterstitialAdConfig.getInstance().loadConfig(app);

        assertTrue(loadAndShow());
        assertEquals(1, InterstitialAdConfig.getInstance().getShowCount(app));
        // After the show, the ad reported loaded and then closed.
        assertEquals("[loaded, closed]", events.toString());
        // within a minute of the last show the gate holds the next one back
        assertFalse(InterstitialAdGate.getInstance().canShow(app));
        assertFalse(loadAndShow());

        // a minute later one more is allowed, then the cap of two a day is reached
        RegionUtils.getPrefs(app).edit().putLong("last_interstitial_ad_show_time", 0).apply();
        assertTrue(loadAndShow());
        // Resetting the time again leaves the daily count as the only reason canShow can return
        // false.
        RegionUtils.getPrefs(app).edit().putLong("last_interstitial_ad_show_time", 0).apply();
        assertEquals(2, InterstitialAdConfig.getInstance().getShowCount(app));
        assertFalse(InterstitialAdGate.getInstance().canShow(app));
    }

    @Test
    public void splashRulesComeFromTheSplashConfig() {
        SplashAdManager defaults = SplashAdManager.getInstance();
        // With no splash config stored, the stop time is 3500 and ads are shown.
        assertEquals(3500, defaults.getStopTime(app));
        assertTrue(defaults.shouldShowAd(app));
        // The first instance is released before the config is written, and a second getInstance
        // call then reads the values back.
        defaults.release();

        RegionUtils.getPrefs(app).edit().putString("splash_config",
                "{\"splashAd\":{\"show_interval\":60000,\"splash_stop_time\":2000,\"show_ad\":1}}").apply();
        SplashAdManager configured = SplashAdManager.getInstance();
        assertEquals(2000, configured.getStopTime(app));
        assertEquals(60000, configured.getShowInterval(app));
        // With show_ad set to 1 the splash still shows but without an ad.
        assertFalse(configured.shouldShowAd(app));
        assertTrue(configured.shouldShowSplash(app));
        configured.release();
    }
}
