/*
 * Checks that the test runtime starts the app's own Application subclass, that it sets up the
 * shared app state, and that the launcher screens hand off to the main screen on its first tab. It
 * walks the chain by reading each activity's last started intent and building that activity. Six
 * simulated seconds on the main looper cover the splash's delayed hand-off.
 */
package com.welrolin.screenrecorder.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.SplashActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The program's start: the application sets up the app state, the launcher screens lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecorderStartPathTest {

    /**
     * Fails on a wrong class, and throws when the activity started nothing.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void launcherReachesTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XRecorderApplication);
        assertNotNull(ScreenRecorderApp.getInstance());
        // a repeat launch: the float-view guide was turned off before (the splash reads the
        // settings of the context the app state was set up with, the first test's in a test run)
        PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).edit()
                .putBoolean("DoNotShowFloatViewGuide", true).apply();

        SplashBeforeActivity before = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        // The first screen finishes itself once it has started the splash.
        assertTrue(before.isFinishing());
        SplashActivity splash = follow(before, SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        MainActivity main = follow(splash, MainActivity.class);
        // The main screen opens on tab 0.
        assertEquals(0, main.getCurrentTab());
    }
}
