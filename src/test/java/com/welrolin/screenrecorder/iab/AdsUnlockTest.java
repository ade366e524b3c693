/*
 * Exercises the rewarded unlock from the callback side and from the live-platform page.
 * UnlockAdController runs the callback only after the video's timeline has passed, and offline it
 * shows its failed dialog. On LiveSelectPlatformActivity, closing the loading dialog before the ad
 * answers must dismiss it. A second request then plays the loaded video and opens the RTMP screen
 * once the page is resumed. Main-looper time is advanced explicitly throughout.
 */
package com.welrolin.screenrecorder.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.live.rtmp.activity.RTMPAddServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rewarded unlock grants the feature only once the rewarded video has played. */
@RunWith(RobolectricTestRunner.class)
public class AdsUnlockTest {
    /**
     * Counts how many times the unlock callback ran; JUnit makes a new instance for each test, so
     * it starts at 0.
     */
    private int unlocked;

    @Test
    public void featureUnlocksOnlyAfterTheReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnlockAdController controller = new UnlockAdController(activity, () -> unlocked++, 0);
        controller.setPlacement("Brush");
        // Gaining focus is what sets the rewarded flow going in this test.
        controller.onFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the rewarded video is loaded and playing, the feature still locked
        assertEquals(0, unlocked);
        // Seven seconds in all, the same span after which AdsRewardedTest sees the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, unlocked);
        controller.destroy();
    }

    @Test
    public void offlineTheUnlockShowsItsFailedDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UnlockAdController controller = new UnlockAdController(activity, () -> unlocked++, 0);
        controller.setPlacement("Brush");
        controller.onFocusChanged(true);
        // Thirty-one seconds of looper time let every delayed step of the failed load run before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(activity.getString(R.string.unlock_failed_to_load_desc),
                ((TextView) failed.findViewById(R.id.middle)).getText().toString());
        assertEquals(0, unlocked);
        controller.destroy();
    }

    @Test
    public void theLoadingDialogOfTheRtmpUnlockClosesOnItsClose() throws Exception {
        // an unpaid user: earlier tests of the run may have bought Pro on the billing stand-in
        BillingClient.resetForTest();
        // Purchases are read again after the reset, so the page below sees a user who has not
        // paid.
        BillingManager.getInstance().restorePurchases();
        ActivityController<LiveSelectPlatformActivity> page = Robolectric.buildActivity(LiveSelectPlatformActivity.class).setup();
        LiveSelectPlatformActivity platforms = page.get();
        // The RTMP icon offers the unlock dialog; its watch-ad row then opens the loading dialog
        // taken as the latest one.
        platforms.findViewById(R.id.rtmp_live_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad_ll).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        View close = loading.findViewById(R.id.close);
        // the user taps Close as soon as it shows, before the rewarded video has answered
        boolean[] shownThenClosed = new boolean[2];
        // Global layout can fire many times; the first flag makes the close happen only once, on
        // the first layout where the button lies inside the window.
        close.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!shownThenClosed[0] && StartLaunchTest.insideWindow(close)) {
                shownThenClosed[0] = true;
                // Posting at the front of the queue puts the click ahead of any message already
                // waiting, such as the ad's load reply.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                    close.performClick();
                    // Read straight after the click, so a dismissal that only comes later does not
                    // count.
                    shownThenClosed[1] = !loading.isShowing();
                });
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shownThenClosed[0]);
        assertTrue(shownThenClosed[1]);
        // asked again, the video that loaded meanwhile plays and unlocks RTMP: its screen opens
        // once the page is back in front
        platforms.findViewById(R.id.rtmp_live_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Pausing and resuming brings the page back in front, which is when the unlocked screen is
        // opened.
        page.pause().resume();
        // peek does not consume the intent. The loop allows up to 40 × 50 ms = 2 s of real time
        // for work finished off the main looper, idling the looper after each pause.
        for (int i = 0; i < 40 && shadowOf(platforms).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RTMPAddServerActivity.class.getName(), shadowOf(platforms).getNextStartedActivity().getComponent().getClassName());
    }
}
