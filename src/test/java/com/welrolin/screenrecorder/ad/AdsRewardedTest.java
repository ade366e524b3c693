/*
 * Drives RewardedAdController through RewardedAdManager and records each callback as a string in
 * events. Comparing events.toString() with a literal like "[loaded, opened]" checks the order and
 * the count of the calls. Main-looper time is advanced in steps, so each assertion sees the state
 * partway through playback. Offline, a single failure is reported, and the controller ends
 * destroyed and not loaded.
 */
package com.welrolin.screenrecorder.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rewarded video: the reward comes only once the video has played; offline every network fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsRewardedTest {
    /**
     * Filled in callback order; each test gets a new instance, so it starts empty.
     */
    private final List<String> events = new ArrayList<>();
    private final RewardedAdController.Listener listener = new RewardedAdController.Listener() {
        public void onLoaded() { events.add("loaded"); }
        public void onFailed(int errorCode) { events.add("failed " + errorCode); }
        public void onRewarded2() { events.add("rewarded"); }
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
    };

    @Test
    public void rewardArrivesOnlyAfterTheVideoHasPlayed() {
        Context app = RuntimeEnvironment.getApplication();
        // obtain starts the load; the loaded callback only comes once the looper is idled.
        RewardedAdController ad = RewardedAdManager.getInstance().obtain(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
        // a second caller shares the loaded ad
        assertSame(ad, RewardedAdManager.getInstance().obtain(app, listener));

        ad.show();
        // Two seconds in, the video has opened but has not yet rewarded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[loaded, opened]", events.toString());
        // Five more seconds, seven in all, bring the reward and then the close, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[loaded, opened, rewarded, closed]", events.toString());
        // a closed ad is used up: the next caller gets a new one
        assertTrue(ad.isDestroyed());
    }

    @Test
    public void offlineAdMobThenAudienceNetworkFail() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RewardedAdController ad = RewardedAdManager.getInstance().obtain(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The only event is the failure: no loaded callback comes before it.
        assertEquals("[failed 1000]", events.toString());
        assertFalse(ad.isLoaded());
        assertTrue(ad.isDestroyed());
    }
}
