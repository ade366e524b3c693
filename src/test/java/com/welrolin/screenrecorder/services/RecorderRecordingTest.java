package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

// Checked in a scratch copy with the cycle in; add once the cycle is off the excludes.
@RunWith(RobolectricTestRunner.class)
public class RecorderRecordingTest {

    @Test
    public void captureGrantStartsTheCountdownThenTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        assertNotNull(ScreenRecorderApp.getInstance());
        StartRecordActivity.startRecording(app, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordActivity.class.getName(), started.getComponent().getClassName());

        StartRecordActivity activity = Robolectric.buildActivity(StartRecordActivity.class, started).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(capture);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        Intent countdown = shadowOf(app).getNextStartedService();
        while (countdown != null && !FloatCountDownService.class.getName().equals(countdown.getComponent().getClassName())) {
            countdown = shadowOf(app).getNextStartedService();
        }
        assertNotNull("countdown started", countdown);
        FloatCountDownService service = Robolectric.buildService(FloatCountDownService.class, countdown).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        Intent recorder = shadowOf(app).getNextStartedService();
        StringBuilder seen = new StringBuilder();
        while (recorder != null && !recorder.getComponent().getClassName().endsWith("ScreenRecorderService")) {
            seen.append(recorder.getComponent().getClassName()).append(' ');
            recorder = shadowOf(app).getNextStartedService();
        }
        assertNotNull("recorder started after the countdown; saw " + seen, recorder);
        assertEquals("com.serenegiant.service.ScreenRecorderService.ACTION_START", recorder.getAction());
    }
}
