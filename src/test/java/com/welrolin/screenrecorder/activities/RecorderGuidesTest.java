/*
 * Robolectric test that launches the main guide screen, checks that it saves a preference marking
 * itself as shown, then taps its OK view and expects the activity to finish.
 */
package com.welrolin.screenrecorder.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the program's own application class is not in the build yet
@Config(application = android.app.Application.class)
public class RecorderGuidesTest {

    @Test
    public void mainGuideIsMarkedShownAndClosesOnOk() {
        // setup() runs create, start and resume, so whatever the guide writes in those steps is
        // already stored before the checks below.
        ActivityController<MainGuideActivity> controller = Robolectric.buildActivity(MainGuideActivity.class).setup();
        MainGuideActivity guide = controller.get();
        // Because the default is true, this passes only if the guide explicitly stored false for
        // "FirstShowMainGuide".
        assertFalse(PrefsUtils.getPrefs(guide).getBoolean("FirstShowMainGuide", true));

        assertTrue(StartLaunchTest.insideWindow(guide.findViewById(R.id.guide_ok_tv)));
        guide.findViewById(R.id.guide_ok_tv).performClick();
        // isFinishing() turns true once finish() has been called, so the click must have ended the
        // activity.
        assertTrue(guide.isFinishing());
    }
}
