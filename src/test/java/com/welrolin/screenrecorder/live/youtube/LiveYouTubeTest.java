package com.welrolin.screenrecorder.live.youtube;

import static com.welrolin.screenrecorder.live.LiveTestSupport.captureGrant;
import static com.welrolin.screenrecorder.live.LiveTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.live.sdk.screen.LiveRecordResultActivity;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.live.widget.NewUserGuideDialog;
import com.welrolin.screenrecorder.live.widget.QuotaLimitDialog;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.services.RecorderDevice;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.ApiErrorHandler;
import unnamed.YouTubeLiveService;
import youtubeserver.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveTestSupport.ShadowPlayServices.class, LiveTestSupport.ShadowAccountTokens.class})
public class LiveYouTubeTest {

    private Application app;
    // Stays null until startServer runs; tearDown stops it only when it was made.
    private YouTubeServer server;

    // The quota is handed to the server; startServer(0) is how a test makes calls run out of
    // quota.
    private void startServer(int quota) throws Exception {
        server = new YouTubeServer(quota);
        // Must be set before signIn, since sign-in already makes API calls to this root URL.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putString("YouTubeApiRootUrl", server.rootUrl()).apply();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LiveTestSupport.realTimeMicrophone();
        // The account is added to AccountManager and its name stored as the chosen YouTube
        // account, so sign-in can find it.
        shadowOf(AccountManager.get(app)).addAccount(new Account("streamer@example.com", "com.google"));
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putString("accountNameYouTube", "streamer@example.com")
                .putBoolean("HaveShowQuickRecordGuide", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Guards against a test that failed before startServer assigned the server.
        if (server != null) {
            server.stop();
        }
    }

    /** The remote config turns live on (isEnableLive), before each test's application starts. */
    @ClassRule
    public static final TestRule LIVE_ON = LiveTestSupport.liveOn();

    private Intent signIn() throws InterruptedException {
        // Builds a fresh platform page; the overload below is also used with a page opened from
        // MainActivity.
        return signIn(Robolectric.buildActivity(LiveSelectPlatformActivity.class).setup().get());
    }

    /** YouTube on the platform page, then sign-in through the login screen; returns the live screen it opens. */
    private Intent signIn(Activity platforms) throws InterruptedException {
        platforms.findViewById(R.id.youtube_live_iv).performClick();
        // The login screen is built from the intent the YouTube tap recorded, then left to run
        // until it finishes itself.
        Activity login = Robolectric.buildActivity(LoginToYouTubeActivity.class, LiveTestSupport.nextStarted(app, LoginToYouTubeActivity.class)).setup().get();
        assertTrue(waitUntil(login::isFinishing));
        // The next started activity must be the live screen; its intent is returned for the caller
        // to build.
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(StartYouTubeLiveScreenActivity.class.getName(), live.getComponent().getClassName());
        return live;
    }

    /** Taps the live screen's start and allows the screen capture that it then asks for. */
    private static void startAndAllowCapture(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.start_tv).performClick();
        // A one-element array lets the lambda keep what it found; waitUntil retries because the
        // capture request may come only after later work.
        ShadowActivity.IntentForResult[] capture = {null};
        assertTrue(waitUntil(() -> (capture[0] = LiveTestSupport.nextForResult(screen, 3)) != null));
        shadowOf(screen).receiveResult(capture[0].intent, Activity.RESULT_OK, captureGrant());
    }

    private static View findInWindows(int id) {
        // Reads every root view held by Robolectric's window manager, which takes in the floating
        // windows added outside any activity.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Roots are searched in the order held, and the first view with the id wins; null when no
        // window has it.
        for (View root : views) {
            View found = root.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Builds each row through the adapter with no view to reuse, then joins the comment_name texts
    // with newlines: rows "Ann: hello" and "Bo: hi" give "Ann: hello\nBo: hi\n".
    private static String listText(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.comment_name)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void signInGoLiveReadAndSendChatSeeViewersAndStop() throws Exception {
        // The quota is large enough that no call in the test runs out.
        startServer(100000);
        Intent liveScreen = signIn();
        // Sign-in alone makes exactly one broadcast on the server and saves its id in preferences.
        assertEquals(1, server.getBroadcasts().size());
        String broadcastId = server.getBroadcasts().get(0).getId();
        assertEquals(broadcastId, PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getString("BroadcastIdYouTube", ""));

        // Overlays are allowed so that the floating clock, chat and viewer windows can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        Activity screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, liveScreen).setup().get();
        ((EditText) screen.findViewById(R.id.title_et)).setText("My first live");
        // The stream is made; the app asks to capture the screen and starts the live service.
        startAndAllowCapture(screen);
        // peek leaves the start intent queued for phone.deliver below.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals("com.serenegiant.service.ScreenRecorderService.ACTION_START", start.getAction());
        String streamKey = server.getStreams().get(0).getCdn().getIngestionInfo().getStreamName();
        // The push address ends with "/live2/" and the stream name the server gave the stream.
        assertTrue(start.getStringExtra("PushAddress").endsWith("/live2/" + streamKey));
        // the phone runs the live service and the floating controls it starts
        RecorderDevice phone = new RecorderDevice();
        phone.deliver();
        // the live has begun when its toast shows
        assertTrue(waitUntil(() -> app.getString(R.string.live_start_now).equals(ShadowToast.getTextOfLatestToast())));
        // The start time for both the clock check and the result screen's length.
        long began = System.nanoTime();

        // The ingest sees the stream, the broadcast goes live with the title typed.
        assertTrue(waitUntil(() -> "live".equals(server.getBroadcasts().get(0).getStatus().getLifeCycleStatus())));
        LiveBroadcast broadcast = server.getBroadcasts().get(0);
        assertEquals("My first live", broadcast.getSnippet().getTitle());
        // The broadcast must be bound to the one stream the server made.
        assertEquals(server.getStreams().get(0).getId(), broadcast.getContentDetails().getBoundStreamId());

        // The floating clock counts the live's time.
        phone.deliver();
        TextView clock = phone.window(R.id.logo, true).findViewById(R.id.duration_tv);
        assertTrue(phone.run(0, () -> "00:02".equals(clock.getText().toString())));
        // Must be within one second of 2 seconds of real time, so the clock follows real time
        // rather than some other count.
        assertEquals(2, (System.nanoTime() - began) / 1e9, 1);

        // Chat and viewer count show in their windows.
        String chatId = broadcast.getSnippet().getLiveChatId();
        server.addViewerMessage(chatId, "Ann", "hello");
        // The server only changes its own state, so the app must poll for the message and the
        // viewer count to show them.
        server.setConcurrentViewers(7);
        assertTrue(waitUntil(() -> findInWindows(R.id.comment_list) != null
                && listText((ListView) findInWindows(R.id.comment_list)).contains("Ann: hello")));
        assertTrue(waitUntil(() -> findInWindows(R.id.audience_tv) != null
                && "7".equals(((TextView) findInWindows(R.id.audience_tv)).getText().toString())));

        ((EditText) findInWindows(R.id.comment_input_et)).setText("thanks for watching");
        findInWindows(R.id.comment_send_iv).performClick();
        // The chat then holds two messages: the viewer's first, the one sent from the floating
        // window second.
        assertTrue(waitUntil(() -> server.getChatMessages(chatId).size() == 2));
        assertEquals("thanks for watching", server.getChatMessages(chatId).get(1).getSnippet().getTextMessageDetails().getMessageText());

        // Stop, a little after a whole second of the live: the broadcast is completed and the result screen opens.
        long stopAt = began + ((System.nanoTime() - began) / 1000000000L + 1) * 1000000000L + 300000000L;
        assertTrue(waitUntil(() -> System.nanoTime() >= stopAt));
        LiveScreenRecordService.sendAction(app, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        // Taken right after the stop is sent, to compare with the length the result screen shows.
        double ran = (System.nanoTime() - began) / 1e9;
        phone.deliver();
        assertTrue(waitUntil(() -> "complete".equals(server.getBroadcasts().get(0).getStatus().getLifeCycleStatus())));
        final Intent[] result = {null};
        assertTrue(waitUntil(() -> {
            Intent next;
            // Drains every started activity and keeps the last LiveRecordResultActivity intent,
            // since others may be queued before it.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (LiveRecordResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                    result[0] = next;
                }
            }
            return result[0] != null;
        }));
        Activity resultScreen = Robolectric.buildActivity(LiveRecordResultActivity.class, result[0]).setup().get();
        assertTrue(waitUntil(() -> "My first live".equals(((TextView) resultScreen.findViewById(R.id.title_tv)).getText().toString())));
        assertEquals("https://www.youtube.com/watch?v=" + broadcastId, ((TextView) resultScreen.findViewById(R.id.watch_url_tv)).getText().toString());
        // the live's length, as long as it ran
        String[] length = ((TextView) resultScreen.findViewById(R.id.duration_tv)).getText().toString().split(":");
        // Turns "hh:mm:ss" into seconds, so "00:00:06" gives 6, which must be within one second of
        // ran.
        assertEquals(ran, Integer.parseInt(length[0]) * 3600 + Integer.parseInt(length[1]) * 60 + Integer.parseInt(length[2]), 1);

        // Once the live is over, reading its chat is answered liveChatEnded, which the handler tells.
        final boolean[] ended = {false};
        // Only onLiveChatEnded is overridden, so this flag records that one answer and nothing
        // else.
        ApiErrorHandler<Object> handler = new ApiErrorHandler<Object>() {
            @Override
            public void onLiveChatEnded() {
                ended[0] = true;
            }
        };
        // ended is checked straight after this call, so the handler must be told before the call
        // returns.
        YouTubeLiveService.init(LoginToYouTubeActivity.credential).listChatMessagesPage(chatId, null, 0, 10, handler);
        assertTrue(ended[0]);
    }

    private LiveBroadcast broadcast(String id) {
        // Finds the first broadcast with this id; get throws when the server has none.
        return server.getBroadcasts().stream().filter(b -> b.getId().equals(id)).findFirst().get();
    }

    @Test
    public void twoLivesInARowFromTheRecordButtonEachWithChatResultAndEnd() throws Exception {
        startServer(100000);
        ShadowSettings.setCanDrawOverlays(true);
        // The app is launched through MainActivity so that both lives start from its record
        // button.
        MainActivity main = StartLaunchTest.launch();
        // the application reads the live flag on the codec query's own thread
        assertTrue(LiveTestSupport.waitUntil(() -> ScreenRecorderApp.getInstance().isLiveEnabled()));
        ActivityController<StartYouTubeLiveScreenActivity> screen = null;
        String start = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
        String stop = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
        // Two rounds, and the second must work with whatever the first left open.
        for (int n = 1; n <= 2; n++) {
            // Advances the main looper by two seconds so that delayed work from the launch or the
            // last live runs before the taps.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            main.getStartRecordImage().performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            main.findViewById(R.id.live_record_iv).performClick();
            // The platform page is built from the intent MainActivity started, so sign-in begins
            // where the record button leads.
            Intent liveScreen = signIn(Robolectric.buildActivity(LiveSelectPlatformActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get());
            // singleTask: a live screen still open is brought back with the intent
            if (screen != null && !screen.get().isFinishing()) {
                screen.newIntent(liveScreen);
            } else {
                // Built only when there is no live screen yet, or when the last one has finished.
                screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, liveScreen).setup();
            }
            Activity live = screen.get();
            startAndAllowCapture(live);
            // The service is built and started by hand, since Robolectric only records started
            // services.
            Intent started = LiveTestSupport.nextStartedService(app, start);
            LiveScreenRecordService service = Robolectric.buildService(LiveScreenRecordService.class, started).create().get();
            service.onStartCommand(started, 0, 1);

            // Sign-in saved this round's broadcast id, so the second round reads the new one, not
            // the first.
            String id = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getString("BroadcastIdYouTube", "");
            boolean wentLive = waitUntil(() -> "live".equals(broadcast(id).getStatus().getLifeCycleStatus()));
            // The message carries the broadcast status and the streams, so a failure shows what
            // the server held.
            assertTrue("live " + n + " " + broadcast(id).getStatus() + " " + server.getStreams(), wentLive);
            // The live screen finishes itself once the live is on.
            assertTrue(waitUntil(live::isFinishing));
            server.addViewerMessage(broadcast(id).getSnippet().getLiveChatId(), "Ann", "hello " + n);
            String said = "Ann: hello " + n;
            assertTrue(waitUntil(() -> findInWindows(R.id.comment_list) != null
                    && listText((ListView) findInWindows(R.id.comment_list)).contains(said)));

            LiveScreenRecordService.sendAction(app, stop);
            service.onStartCommand(LiveTestSupport.nextStartedService(app, stop), 0, 2);
            assertTrue(waitUntil(() -> "complete".equals(broadcast(id).getStatus().getLifeCycleStatus())));
            Intent[] result = {null};
            assertTrue(waitUntil(() -> (result[0] = LiveTestSupport.nextStarted(app, LiveRecordResultActivity.class)) != null));
            // The result screen is given the broadcast id as its VideoId extra.
            assertEquals(id, result[0].getStringExtra("VideoId"));
        }
    }

    @Test
    public void theOpenYouTubeScreenBroughtBackForAnotherLiveIsInYouTubeModeAgain() throws Exception {
        startServer(100000);
        ActivityController<StartYouTubeLiveScreenActivity> screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, signIn()).setup();
        // The help text must be fully formatted: one or more characters and no '%' left.
        assertTrue(((TextView) screen.get().findViewById(R.id.help_info_tv)).getText().toString().matches("[^%]+"));
        // Setting the bitrate to 0 shows whether bringing the YouTube screen back sets it again.
        ScreenRecorderApp.getInstance().setBitrate(0);
        LiveSelectPlatformActivity.start(app);
        // The screen already open is handed the new intent instead of being built again.
        screen.newIntent(LiveTestSupport.nextStarted(app, StartYouTubeLiveScreenActivity.class));
        assertEquals(2, ScreenRecorderApp.getInstance().getBitrate());
    }

    @Test
    public void aLiveWhoseStreamNeverReachesTheIngestEndsWithTheConnectError() throws Exception {
        startServer(100000);
        Activity screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, signIn()).setup().get();
        startAndAllowCapture(screen);
        // The live service is asked to start but never runs, so nothing is pushed: after a minute
        // of polls the start fails, says so and stops the live service.
        Thread.sleep(60000);
        TextView result = screen.findViewById(R.id.connect_result_tv);
        assertTrue(waitUntil(() -> app.getString(R.string.connect_youtube_failed_tip).equals(result.getText().toString())));
        // Failing must also ask the live service to stop.
        assertNotNull(LiveTestSupport.nextStartedService(app, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP"));
    }

    @Test
    public void aUsedUpQuotaShowsTheQuotaDialog() throws Exception {
        // With no quota, the server's first call answers quota exceeded.
        startServer(0);
        Activity screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, signIn()).setup().get();
        // The state is carried to the live screen as the intent's UserState extra.
        assertEquals("QuotaExceeded", screen.getIntent().getStringExtra("UserState"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuotaLimitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAccountWithoutLiveStreamingIsGuidedToEnableIt() throws Exception {
        startServer(100000);
        // The server then reports that the account cannot stream live.
        server.setLiveStreamingEnabled(false);
        Activity screen = Robolectric.buildActivity(StartYouTubeLiveScreenActivity.class, signIn()).setup().get();
        assertEquals("NotEnableLive", screen.getIntent().getStringExtra("UserState"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewUserGuideDialog);
        assertNotNull(server);
    }
}
