/*
 * Drives the rewarded-ad controller from a real editor activity and checks the order of its
 * callbacks and of the guarded action through the labels the listener appends. Each test builds an
 * EditorScreen, which hands its lifecycle to VideoAdManager on create, then asks
 * RewardedAdController to show a rewarded ad with a runnable that appends "unlocked". The main
 * looper's fake clock is then moved by hand, so timed steps run only when the test moves time. The
 * offline tests first clear the active network, so no video can load.
 */
package com.jalralin.advertisement.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.instashot.BaseMvpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BasePresenter;

/**
 * The editor's rewarded unlock: the guarded action runs once the rewarded video has played; when
 * no video loads, it runs after the full-screen fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsCardRewardedTest {
    /**
     * Each listener callback and the guarded runnable append one label here, so an assert compares
     * the whole call order as one string, e.g. "[requested, finished, unlocked]".
     */
    private final List<String> events = new ArrayList<>();
    private final RewardedAdListener listener = new RewardedAdListener() {
        public void onAdPlaybackEnded() { events.add("playing"); }
        public void onAdRequested() { events.add("requested"); }
        public void onAdCancelled() { events.add("cancelled"); }
        public void onAdFinished() { events.add("finished"); }
    };

    /** An editor screen: its life is handed to the ad SDK through VideoAdManager. */
    public static class EditorScreen extends BaseMvpActivity<Object, BasePresenter<Object>> {
        @Override
        protected BasePresenter<Object> createPresenter(@NonNull Object view) {
            return new BasePresenter<Object>(view) {
                @Override
                public String getTag() {
                    return "EditorScreen";
                }
            };
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called after super.onCreate, so VideoAdManager gets an activity that is already
            // created, before any ad is shown from it.
            VideoAdManager.getInstance().registerLifecycle(this);
        }
    }

    private void unlock() {
        // setup() takes the activity through create, start and resume, so it is visible and
        // registered before showRewardedAd is called.
        FragmentActivity activity = Robolectric.buildActivity(EditorScreen.class).setup().get();
        RewardedAdController.getInstance().showRewardedAd(activity, listener, () -> events.add("unlocked"));
    }

    @Test
    public void theActionRunsOnlyAfterTheRewardedVideoHasPlayed() {
        unlock();
        // Two seconds of the paused main looper's clock: the request and two playback labels come
        // out, but neither the finish nor the action yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[requested, playing, playing]", events.toString());
        // Five more seconds, seven in all: the ad finishes, the action runs right after
        // "finished", and one more playback label follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[requested, playing, playing, finished, unlocked, playing]", events.toString());
    }

    @Test
    public void offlineTheActionRunsAfterTheFallback() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the rewarded video can't load, so the controller takes the
        // fallback path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        unlock();
        // idle() runs only what is due now and doesn't move the clock, so here the fallback and
        // the action run without any timed wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[requested, finished, unlocked]", events.toString());
    }

    @Test
    public void offlineACancelledWaitRunsNoFallbackNorTheAction() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        unlock();
        // The wait is cancelled before the looper runs, so the pending fallback never fires: only
        // "cancelled" follows the request and the runnable is never called.
        RewardedAdController.getInstance().cancelTimeout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[requested, cancelled]", events.toString());
    }
}
