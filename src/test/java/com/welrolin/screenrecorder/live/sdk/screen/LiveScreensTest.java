/*
 * Covers the live-streaming screens outside an actual stream. It follows the main screen's record
 * button to the platform page, the YouTube help screen's dashboard link into the in-app web view,
 * the live settings saving frame rate and latency, and the pro offer a free user gets for RTMP. A
 * class rule switches live on in the remote config before each test's application starts. Screens
 * are opened through their static start helpers with a throwaway host activity, then rebuilt from
 * the intent the application recorded.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.youtube.activity.LiveHelpYouTubeActivity;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The remote config turns live on (isEnableLive), before each test's application starts. */
    @ClassRule
    public static final TestRule LIVE_ON = LiveTestSupport.liveOn();

    @Test
    public void theRecordButtonsMenuLeadsToThePlatformPage() throws Exception {
        // A full launch through the splash, shared with the launch tests.
        MainActivity main = StartLaunchTest.launch();
        // Cleared as in the launch tests, so a capture left from an earlier test in the run
        // doesn't change what the button does.
        ScreenRecorderApp.getInstance().setMediaProjectionReady(false);
        // the application reads the live flag on the codec query's own thread
        assertTrue(LiveTestSupport.waitUntil(() -> ScreenRecorderApp.getInstance().isLiveEnabled()));
        // Two seconds clear the 1 s click guard, and the second after the click lets the menu come
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        main.getStartRecordImage().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View live = main.findViewById(R.id.live_record_iv);
        // isShown needs the view and all its parents visible, not only present in the layout.
        assertTrue(live.isShown());
        live.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity.class.getName(), next.getComponent().getClassName());
        Activity platforms = Robolectric.buildActivity(com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.youtube), ((TextView) platforms.findViewById(R.id.youtube_live_iv)).getText().toString());
        // Both platform buttons must sit wholly inside the window, not merely exist.
        assertTrue(StartLaunchTest.insideWindow(platforms.findViewById(R.id.youtube_live_iv)));
        assertTrue(StartLaunchTest.insideWindow(platforms.findViewById(R.id.rtmp_live_iv)));
    }

    @Test
    public void helpOpensTheYouTubeDashboardInTheWebView() {
        // A bare Activity is the caller for the static start helper; the intent it started is read
        // from the application.
        LiveHelpYouTubeActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity help = Robolectric.buildActivity(LiveHelpYouTubeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The app name inside the text shows that its format argument was filled in.
        assertTrue(((TextView) help.findViewById(R.id.never_stream_tv)).getText().toString().contains(app.getString(R.string.app_name)));
        help.findViewById(R.id.visit_dashboard_tv).performClick();
        Intent web = shadowOf(help).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(LiveWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // The web view's shadow records the last URL passed to it rather than loading it.
        assertEquals("https://www.youtube.com/live_dashboard", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsSaveTheChosenResolutionAndFrameRate() {
        // The account passed as the second argument is expected back in the account field.
        LiveSettingsActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "streamer@example.com");
        Activity settings = Robolectric.buildActivity(LiveSettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("streamer@example.com", ((TextView) settings.findViewById(R.id.account_tv)).getText().toString());

        settings.findViewById(R.id.fps_rl).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for rows never bound, so the dialog's list
        // is laid out by hand at 1000 px.
        options.measure(1000, 1000);
        options.layout(0, 0, 1000, 1000);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing position 1 stores 1 under LiveFps and shows 60FPS.
        assertEquals(1, PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("LiveFps", 0));
        assertEquals("60FPS", ((TextView) settings.findViewById(R.id.fps_value_tv)).getText().toString());

        settings.findViewById(R.id.low_latency_switch).performClick();
        // One tap turns the switch off, and false is stored; the default of true makes an
        // unwritten key fail.
        assertEquals(false, PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("LowYouTubeLatency", true));
    }

    @Test
    public void rtmpForAFreeUserOffersProAndJoiningOpensTheProScreen() {
        // Built with no intent; for a free user the RTMP tap opens the pro offer dialog.
        Activity platforms = Robolectric.buildActivity(com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity.class).setup().get();
        platforms.findViewById(R.id.rtmp_live_iv).performClick();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rtmp), ((TextView) offer.findViewById(R.id.pro_item_title)).getText().toString());
        offer.findViewById(R.id.join_in_pro_tv).performClick();
        // Joining starts the pro detail screen from the platform page.
        assertEquals(com.welrolin.screenrecorder.activities.ProDetailActivity.class.getName(),
                shadowOf(platforms).getNextStartedActivity().getComponent().getClassName());
    }
}
