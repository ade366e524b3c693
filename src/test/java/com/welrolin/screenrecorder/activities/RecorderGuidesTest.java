/*
 * Robolectric tests for the main guide screen. Setting it up stores false under
 * FirstShowMainGuide, its OK view lies inside the window, and a click on OK finishes it. A second
 * test recreates the guide as a rotation would and checks that nothing was started. It then taps
 * OK and expects MainActivity to be started once the guide is torn down.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrolin.screenrecorder.R;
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
        // The default of true makes this check fail unless the guide itself wrote false while it
        // was being set up.
        assertFalse(PrefsUtils.getPrefs(guide).getBoolean("FirstShowMainGuide", true));

        assertTrue(StartLaunchTest.insideWindow(guide.findViewById(R.id.guide_ok_tv)));
        guide.findViewById(R.id.guide_ok_tv).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aTurnOfThePhoneKeepsTheGuideAndItsOkThenOpensTheMainScreen() {
        ActivityController<MainGuideActivity> guide = Robolectric.buildActivity(MainGuideActivity.class).setup();

        // the phone turns: the guide is made again, and nothing opens over it
        guide.recreate();
        // getNextStartedActivity removes the intent it returns. So null here means neither setup
        // nor recreate started anything, and the later read sees only the start caused by OK.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(StartLaunchTest.insideWindow(guide.get().findViewById(R.id.guide_ok_tv)));
        guide.get().findViewById(R.id.guide_ok_tv).performClick();
        guide.pause().stop().destroy();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
