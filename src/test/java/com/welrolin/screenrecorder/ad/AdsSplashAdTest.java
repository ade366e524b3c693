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
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.application.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash ad: shown from the second launch on; the splash moves on when it closes or fails. */
@RunWith(RobolectricTestRunner.class)
public class AdsSplashAdTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(FreshApp.install());
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void secondLaunchShowsTheAdAndMovesOnWhenItCloses() {
        prefs.edit().putBoolean("qaU9l5Yt", false).apply();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the ad is up: its show time is kept and the splash waits for it to close
        assertTrue(prefs.getLong("QUQA7jhq", 0) > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsNoAdAndMovesOnAfterASecond() {
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, prefs.getLong("QUQA7jhq", 0));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aProUserSeesNoSplashAd() {
        prefs.edit().putBoolean("qaU9l5Yt", false).putBoolean("kmgJSgyY", true).apply();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, prefs.getLong("QUQA7jhq", 0));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineTheFailedAdLetsTheSplashMoveOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putBoolean("qaU9l5Yt", false).apply();
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(0, prefs.getLong("QUQA7jhq", 0));
    }
}
