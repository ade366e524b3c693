package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils2;
import com.welrolin.screenrecorder.utils.StorageUtils;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Recorder screens reached from the launcher: permission dialog, screenshots tab, share, settings screens. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (Application a : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void idle(long ms) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ms / 20 + 1, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Launcher, splash, then the main screen on the given tab. */
    private MainActivity launch(int tab) throws InterruptedException {
        PrefsUtils2.getPrefs(ScreenRecorderApp.getAppContext()).edit().putBoolean("DoNotShowFloatViewGuide", true).apply();
        PrefsUtils2.getPreferences(app).edit().putBoolean("FirstShowMainGuide", false).apply();
        SplashActivity splash = follow(Robolectric.buildActivity(SplashBeforeActivity.class).setup().get(), SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        MainActivity main = follow(splash, MainActivity.class);
        main.selectTab(tab);
        idle(1000);
        return main;
    }

    @Test
    public void screenshotsTabHidesTheEmptyViewOnceShotsLoad() throws Exception {
        File dir = new File(StorageUtils.getImageCaptureDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Shot_20260101.png"))) {
            out.write(new byte[256]);
        }
        View page = launch(1).getCurrentPage().getView();
        assertEquals(View.GONE, page.findViewById(R.id.empty_layout).getVisibility());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void microphoneAskedAgainAfterADenialShowsThePermissionDialog() throws Exception {
        MainActivity main = launch(4);
        View settings = main.getCurrentPage().getView();
        // first choice of a sound source: the system asks, and the user denies
        settings.findViewById(R.id.record_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.microphone_ll).performClick();
        RequestPermissionActivity ask = follow(main, RequestPermissionActivity.class);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        ask.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());

        // asked again: the app's own dialog explains and offers the settings
        settings.findViewById(R.id.record_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mute_ll).performClick();
        follow(main, RequestPermissionActivity.class);
        idle(500);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        View dialog = popup.getContentView();
        assertEquals(app.getString(R.string.request_audio_permission_tip), ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.desc2).getVisibility());
        assertEquals(app.getString(R.string.open_setting), ((TextView) dialog.findViewById(R.id.btn)).getText().toString());
    }
}
