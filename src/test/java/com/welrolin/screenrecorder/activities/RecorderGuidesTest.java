package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.XRecorderApplication;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the program's own application class is not in the build yet
@Config(application = android.app.Application.class)
public class RecorderGuidesTest {

    @Test
    public void mainGuideIsMarkedShownAndClosesOnOk() {
        ActivityController<MainGuideActivity> controller = Robolectric.buildActivity(MainGuideActivity.class).setup();
        MainGuideActivity guide = controller.get();
        assertFalse(PrefsUtils.getPrefs(guide).getBoolean("FirstShowMainGuide", true));

        assertTrue(StartLaunchTest.insideWindow(guide.findViewById(R.id.guide_ok_tv)));
        guide.findViewById(R.id.guide_ok_tv).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    @Config(application = XRecorderApplication.class)
    public void aTurnOfThePhoneKeepsTheGuideAndItsOkThenOpensTheMainScreen() {
        // a first start: the main screen opens its guide
        ActivityController<MainActivity> screen = StartLaunchTest.mainScreen();
        PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("FirstShowMainGuide", true).apply();
        MainActivity main = screen.setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MainGuideActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MainGuideActivity> guide = Robolectric.buildActivity(MainGuideActivity.class, open).setup();

        // the phone turns: the guide is made again, and nothing opens over it
        guide.recreate();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MainGuideActivity.isLaunchRequested());
        assertTrue(StartLaunchTest.insideWindow(guide.get().findViewById(R.id.guide_ok_tv)));
        guide.get().findViewById(R.id.guide_ok_tv).performClick();
        guide.pause().stop().destroy();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainGuideActivity.isLaunchRequested());
    }
}
