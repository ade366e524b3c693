package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welrolin.screenrecorder.activities.StartRecordActivity;
import com.welrolin.screenrecorder.application.FreshApp;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.receivers.SelfReceiver;
import com.welrolin.screenrecorder.utils.PrefsUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderTileTest {
    @Test
    public void tileStartsARecordingAndTheNotificationPausesIt() throws Exception {
        Application app = FreshApp.install();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        PrefsUtils2.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("HaveClickQuickRecordBtn", true).apply();
        Robolectric.buildService(QuickScreenRecordSettingService.class).create().get().onClick();
        assertEquals(StartRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new SelfReceiver().onReceive(app, new Intent(app, SelfReceiver.class).setAction("ActionRecorderPause"));
        assertEquals("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE", shadowOf(app).getNextStartedService().getAction());
    }
}
