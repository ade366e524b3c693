/*
 * Robolectric tests drive the RTMP live screen end to end. Each test opens
 * StartRTMPLiveScreenActivity with a server entry and taps start, then grants screen capture and
 * takes the ACTION_START service intent. LiveScreenRecordService is then built from that intent
 * and run by hand, against a loopback ServerSocket that stands in for the ingest and reads what
 * the publisher sends. setUp marks the quick-record guide as already shown, so a start tap goes
 * straight to the capture request; the guide test turns that flag back off. Outcomes are read from
 * the latest toast and from which activities and for-result requests were started.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import static com.welrolin.screenrecorder.live.LiveTestSupport.captureGrant;
import static com.welrolin.screenrecorder.live.LiveTestSupport.nextForResult;
import static com.welrolin.screenrecorder.live.LiveTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.QuickRecordGuideActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LiveRtmpLiveTest {

    /**
     * Set fresh in setUp from Robolectric's application; every helper and assertion starts
     * activities and reads toasts through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Switches LiveTestSupport to its real-time microphone before any live is started.
        LiveTestSupport.realTimeMicrophone();
        // The tests never answer a permission prompt, so the audio permission is granted before
        // any screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the guide marked as seen, tapping start asks for capture at once instead of opening
        // QuickRecordGuideActivity.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("HaveShowQuickRecordGuide", true).apply();
    }

    /** Opens the RTMP live screen for the server, taps start and allows screen capture. */
    private Intent startLive(RTMPServerInfo server) {
        // Robolectric records this launch rather than running it, so the next line takes the
        // intent back and the activity is built from it.
        StartRTMPLiveScreenActivity.start(app, 4, server);
        Intent screen = shadowOf(app).getNextStartedActivity();
        ActivityController<StartRTMPLiveScreenActivity> controller = Robolectric.buildActivity(StartRTMPLiveScreenActivity.class, screen).setup();
        Activity activity = controller.get();
        activity.findViewById(R.id.start_tv).performClick();
        // Takes the for-result start that the tap made; the grant is sent back as RESULT_OK, as if
        // the user allowed capture.
        ShadowActivity.IntentForResult capture = nextForResult(activity, 3);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, captureGrant());
        // Robolectric does not run started services, so the ACTION_START intent is returned for
        // the caller to build and start the service itself.
        return LiveTestSupport.nextStartedService(app, "com.serenegiant.service.ScreenRecorderService.ACTION_START");
    }

    /**
     * Reads one byte at a time up to '\n' or end of stream, so nothing past the newline is taken
     * from the stream and the bytes after it stay for the next read. Each byte becomes one char,
     * so only ASCII reads correctly; an immediate end of stream gives an empty string.
     */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return line.toString();
    }

    @Test
    public void liveStreamsToTheChosenServerAndStops() throws Exception {
        // Port 0 lets the system pick a free port, the backlog is 1, and the socket listens on
        // loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RTMPServerInfo info = new RTMPServerInfo("Home", "abc", "rtmp://127.0.0.1:" + server.getLocalPort() + "/live", true);
            Intent start = startLive(info);
            assertEquals("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/abc", start.getStringExtra("PushAddress"));

            // The service is created and started by hand with start id 1; the stop intent is later
            // delivered with id 2.
            LiveScreenRecordService service = Robolectric.buildService(LiveScreenRecordService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            // accept blocks until the service opens its connection to the local port.
            try (Socket publisher = server.accept()) {
                InputStream in = publisher.getInputStream();
                // The first line the publisher writes names the app path and the stream key, and
                // the stream data follows it.
                assertEquals("publish live abc", readLine(in));
                byte[] flv = new byte[3];
                assertEquals(3, in.read(flv));
                assertEquals("FLV", new String(flv, StandardCharsets.US_ASCII));
                // waitUntil gives whether the condition came true while it polled, so wrapping it
                // in assertTrue fails the test if the start toast never shows.
                assertTrue(waitUntil(() -> app.getString(R.string.live_start_now).equals(ShadowToast.getTextOfLatestToast())));

                String stop = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
                // sendAction only records the stop intent; it is fetched and handed to the same
                // service by hand.
                LiveScreenRecordService.sendAction(app, stop);
                service.onStartCommand(LiveTestSupport.nextStartedService(app, stop), 0, 2);
                // The result is not asserted here; the next line checks the same toast and fails
                // if it never came.
                waitUntil(() -> app.getString(R.string.live_finish).equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(app.getString(R.string.live_finish), ShadowToast.getTextOfLatestToast());
                byte[] rest = new byte[4096];
                // read blocks until the publisher closes its side, so the test ends only after the
                // live has let go of the connection.
                while (in.read(rest) != -1) {
                    // the publisher closes the connection when the live stops
                }
            }
        }
    }

    @Test
    public void aServerThatRefusesTheAddressEndsTheLiveWithInvalidServerInfo() throws Exception {
        // Port 1 on loopback with an empty key, so connecting fails and the service should end
        // with the invalid-server toast.
        Intent start = startLive(new RTMPServerInfo("Bad", "", "rtmp://127.0.0.1:1", true));
        LiveScreenRecordService service = Robolectric.buildService(LiveScreenRecordService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        assertTrue(waitUntil(() -> app.getString(R.string.invalid_server_info).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLiveAfterAFinishedOneStillEndsWithInvalidServerInfoWhenRefused() throws Exception {
        // Both tests run in one application, so whatever the finished live leaves behind is still
        // there when the refused one starts.
        liveStreamsToTheChosenServerAndStops();
        aServerThatRefusesTheAddressEndsTheLiveWithInvalidServerInfo();
    }

    @Test
    public void anEmptyAddressIsRefusedBeforeCapture() {
        // An empty address must be refused on the tap itself, by a toast, before any capture
        // request.
        StartRTMPLiveScreenActivity.start(app, 4, new RTMPServerInfo("Empty", "abc", "", true));
        Activity activity = Robolectric.buildActivity(StartRTMPLiveScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.start_tv).performClick();
        assertEquals(app.getString(R.string.invalid_server_info), ShadowToast.getTextOfLatestToast());
        // nextForResult gives null when no for-result start was made.
        assertNull(nextForResult(activity, 3));
    }

    @Test
    public void aTurnOfThePhoneOverTheFirstLiveGuideStartsTheLiveOnlyOnItsOk() {
        // With the guide not yet seen, the start tap opens QuickRecordGuideActivity instead of
        // asking for capture.
        PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("HaveShowQuickRecordGuide", false).apply();
        StartRTMPLiveScreenActivity.start(app, 4, new RTMPServerInfo("Home", "abc", "rtmp://127.0.0.1:1/live", true));
        Activity screen = Robolectric.buildActivity(StartRTMPLiveScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.start_tv).performClick();
        ActivityController<QuickRecordGuideActivity> guide = Robolectric.buildActivity(QuickRecordGuideActivity.class,
                LiveTestSupport.nextStarted(app, QuickRecordGuideActivity.class)).setup();

        // A copy of the guide's current configuration is turned to landscape by swapping its width
        // and height in dp.
        Configuration turned = new Configuration(guide.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = guide.get().getResources().getConfiguration().screenWidthDp;
        guide.configurationChange(turned);
        // Idling the main looper runs whatever the configuration change posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the phone alone must not bring the live screen back.
        assertNull(LiveTestSupport.nextStarted(app, StartRTMPLiveScreenActivity.class));

        // After the turn the OK button must still lie within the window, or the tap below would be
        // one a user could not make.
        assertTrue(StartLaunchTest.insideWindow(guide.get().findViewById(R.id.ok_tv)));
        guide.get().findViewById(R.id.ok_tv).performClick();
        guide.pause().stop().destroy();
        // Only after OK and the guide's teardown is the live screen started again.
        assertNotNull(LiveTestSupport.nextStarted(app, StartRTMPLiveScreenActivity.class));
    }
}
