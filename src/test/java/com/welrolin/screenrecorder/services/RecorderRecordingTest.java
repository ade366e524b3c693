/*
 * Drives whole recordings through RecorderDevice: each test launches MainActivity, taps the record
 * button, grants screen capture and waits until the settings' first flag turns true. It then stops
 * the recording a different way: from the notification, from the floating menu, or with a shake.
 * Each test then reads the result intent the stop leads to and checks that a non-empty video sits
 * in the screen capture folder and that the intent's extras name its path.
 */
package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.ShakeStopRecordActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.srvideoplay.FullScreenActivity;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A recording from the main screen's record button to its result. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRecordingTest {

    /**
     * A fresh device per test, since JUnit builds a new test object for each one.
     */
    private final RecorderDevice phone = new RecorderDevice();

    @Test
    public void recordingPausedAndStoppedFromTheNotificationEndsInItsResult() throws Exception {
        MainActivity main = phone.launch();
        // Runs the messages the main looper has posted for the next 2 s before the record button
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.getStartRecordImage().performClick();
        phone.allowCapture();
        // the countdown, then about 2 s of recording with a pause
        assertTrue(phone.run(3000, () -> app().getSettings().getFirst()));
        // Its condition is always true; the call is there for the 1000 it is given before the
        // pause is tapped.
        phone.run(1000, () -> true);
        phone.tapNotification(R.id.pause_record_rl);
        // The pause button in the notification turns the second flag on, and a second tap turns it
        // off again.
        assertTrue(phone.run(0, () -> app().getSettings().getSecond()));
        phone.tapNotification(R.id.pause_record_rl);
        assertTrue(phone.run(1000, () -> !app().getSettings().getSecond()));
        phone.tapNotification(R.id.stop_record_rl);

        Intent result = phone.recorded(RecordResultDialogActivity.class);
        File[] videos = new File(StorageUtils.getScreenCaptureDir()).listFiles();
        // The folder must hold exactly one file: the recording just stopped.
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);
        assertTrue(result.getExtras().toString().contains(videos[0].getPath()));
        // its result card shows the video's buttons in its window; a tap on the picture plays it
        RecordResultDialogActivity card = RecorderDevice.open(result, RecordResultDialogActivity.class);
        StartLaunchTest.assertInsideWindow(card.getWindow().getDecorView(),
                R.id.close_iv, R.id.video_thumb_nail_iv, R.id.play_iv, R.id.share_iv, R.id.edit_iv, R.id.delete_iv);
        // A tap on the thumbnail starts FullScreenActivity and finishes the card.
        card.findViewById(R.id.video_thumb_nail_iv).performClick();
        assertNotNull(LiveTestSupport.nextStarted(phone.app, FullScreenActivity.class));
        assertTrue(card.isFinishing());
        // the videos tab lists it
        String name = videos[0].getName().replace(".mp4", "");
        // The videos tab is expected to show the file name without its .mp4 ending.
        assertTrue(phone.run(0, () -> RecorderDevice.shows(main.getCurrentPage().getView(), name)));
    }

    @Test
    public void recordingStoppedFromTheFloatingWindowEndsInItsResult() throws Exception {
        MainActivity main = phone.launch();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.getStartRecordImage().performClick();
        phone.allowCapture();
        assertTrue(phone.run(4000, () -> app().getSettings().getFirst()));

        // the floating ball opens its menu, whose stop button ends the recording
        RecorderDevice.tap(phone.window(R.id.logo, true));
        for (int id : new int[]{R.id.duration_tv, R.id.pause_iv, R.id.stop_iv, R.id.brush_in_recording_iv, R.id.tools_in_recording_iv}) {
            View shown = phone.window(id, false);
            assertTrue("the menu's buttons show", StartLaunchTest.insideWindow(shown));
        }
        phone.window(R.id.stop_iv, false).performClick();
        phone.deliver();
        Intent result = phone.recorded(RecordResultDialogActivity.class);
        File[] videos = new File(StorageUtils.getScreenCaptureDir()).listFiles();
        assertTrue(videos[0].length() > 0 && result.getExtras().toString().contains(videos[0].getPath()));
    }

    @Test
    public void aShakeStopsTheRecordingOnceItsLengthPassesTheLimit() throws Exception {
        MainActivity main = phone.launch();
        // the phone's accelerometer, and shake to stop turned on in the settings tab
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) ScreenRecorderApp.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        // Tab 4 holds the shake switch; tab 0 is selected again before recording starts.
        main.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentPage().getView().findViewById(R.id.shake_switch).performClick();
        main.selectTab(0);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.getStartRecordImage().performClick();
        phone.allowCapture();
        assertTrue(phone.run(3000, () -> app().getSettings().getFirst()));

        // the floating clock and the videos tab count the recording's time
        TextView clock = phone.window(R.id.logo, true).findViewById(R.id.duration_tv);
        // After the countdown, both the floating clock and the main screen's duration must read
        // 00:02.
        assertTrue(phone.run(0, () -> "00:02".equals(clock.getText().toString())
                && "00:02".equals(main.getDurationView().getText().toString())));
        // a shake: the accelerometer's readings swing hard within 150 ms
        for (float x : new float[]{0, 100}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, 0, 9.8f}).build());
            Thread.sleep(150);
        }

        // stopped: the first time, the shake's screen tells of it; once it is closed, the result opens
        ActivityController<ShakeStopRecordActivity> shaken = Robolectric.buildActivity(ShakeStopRecordActivity.class,
                LiveTestSupport.nextStarted(phone.app, ShakeStopRecordActivity.class)).setup();
        shaken.get().findViewById(R.id.confirm_tv).performClick();
        // The confirm tap and the screen's full close through destroy come before the result
        // intent is read.
        shaken.pause().stop().destroy();
        Intent result = phone.recorded(RecordResultDialogActivity.class);
        File[] videos = new File(StorageUtils.getScreenCaptureDir()).listFiles();
        assertTrue(videos[0].length() > 0 && result.getExtras().toString().contains(videos[0].getPath()));
    }

    /**
     * The running application, whose settings hold the recording flags.
     */
    private static ScreenRecorderApp app() {
        return ScreenRecorderApp.getInstance();
    }
}
