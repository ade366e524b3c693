/*
 * Checks when the splash screen shows an interstitial ad and that it moves on to the next screen
 * in each case. It controls this through preference values the splash reads, simulated time on the
 * main looper, and the shadow connectivity manager to go offline. The first three tests launch the
 * splash directly and watch its started-activity queue and the long stored under one key, which
 * stays 0 when no ad has shown. The last test calls the shared ad session with a listener that
 * records events, plus a config override for the network order.
 */
package com.welrolin.screenrecorder.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrolin.screenrecorder.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

/**
 * The splash ad: shown from the second launch on, then not within the gap; the splash moves on when
 * it closes or fails; its networks are tried in the configured order.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSplashAdTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The default preferences of the test's Application; each test starts with an empty store,
        // so a test that writes nothing sees a first launch.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void secondLaunchShowsTheAdAndMovesOnWhenItCloses() {
        // Without this write the launch behaves as the first-launch test below, with no ad.
        prefs.edit().putBoolean("qaU9l5Yt", false).apply();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the ad is up: its show time is kept and the splash waits for it to close
        assertTrue(prefs.getLong("QUQA7jhq", 0) > 0);
        // No next screen while the ad is open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The ad closes within these six simulated seconds; after that the splash has started a
        // screen and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // within AdConfig's splash gap the next launch shows none
        long shown = prefs.getLong("QUQA7jhq", 0);
        SplashActivity again = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // An unchanged value means no second show; 1.1 s is the same wait the no-ad first launch
        // needs to move on.
        assertEquals(shown, prefs.getLong("QUQA7jhq", 0));
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsNoAdAndMovesOnAfterASecond() {
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 0 is the default, so nothing was written.
        assertEquals(0, prefs.getLong("QUQA7jhq", 0));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineTheFailedAdLetsTheSplashMoveOn() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection, so the ad load fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putBoolean("qaU9l5Yt", false).apply();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // The failed ad left the value unwritten.
        assertEquals(0, prefs.getLong("QUQA7jhq", 0));
    }

    @Test
    public void theNetworksAreTriedInTheConfiguredOrderUntilOneLoads() throws Exception {
        List<String> events = new ArrayList<>();
        // Events keep the callback order; shown and closed are ignored, since nothing is displayed
        // here.
        InterstitialAdLoader.InterstitialListener listener = new InterstitialAdLoader.InterstitialListener() {
            public void onAdReady() { events.add("ready"); }
            public void onAdFailed(int errCode) { events.add("failed " + errCode); }
            public void onAdShown() { }
            public void onAdClosed() { }
        };
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the online half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // offline every network fails, and the code is the last one's: Audience Network by default,
        // AdMob when the config puts Audience Network first
        InterstitialAdSession.getInstance().obtain(app, listener);
        // Runs the first load's posted failure callbacks before the order is changed.
        shadowOf(Looper.getMainLooper()).idle();
        AppConfig.getConfig().put("splashOrder", "f,a");
        InterstitialAdSession.getInstance().obtain(app, listener);
        // Removed right after obtain, so only the load made by that call uses the override; the
        // config is shared state that later obtains read.
        AppConfig.getConfig().remove("splashOrder");
        shadowOf(Looper.getMainLooper()).idle();
        // One failure per obtain, in call order; each code is that of the last network its order
        // tried.
        assertEquals("[failed 1000, failed 2]", events.toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        InterstitialAdLoader loader = InterstitialAdSession.getInstance().obtain(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the third event, coming after the two offline failures.
        assertEquals("ready", events.get(2));
        assertTrue(loader.isReady());
    }
}
