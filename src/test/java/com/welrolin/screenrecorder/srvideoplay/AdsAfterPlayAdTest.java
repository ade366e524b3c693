package com.welrolin.screenrecorder.srvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.services.FloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * After a recording, playing it from the result and closing the player shows a full-screen ad, at
 * most once per AdConfig gap.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAfterPlayAdTest {
    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        video = new File(app.getExternalFilesDir(null), "20240102_030405.mp4");
        video.getParentFile().mkdirs();
        // The file is left empty; only its path is handed on to the result screen.
        new FileOutputStream(video).close();
    }

    /** Opens the result of the recording, plays it and closes the player; the last ad's time. */
    private long playFromTheResultAndClose() {
        RecordResultActivity.start(Robolectric.buildService(FloatingService.class).get(), video.getPath(), 1);
        Activity result = Robolectric.buildActivity(RecordResultDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        result.findViewById(R.id.video_thumb_nail_iv).performClick();
        Intent play;
        // Other activities can be started first, so intents are skipped until the player's comes
        // up. If none ever does, the loop ends on a null intent instead of spinning.
        do {
            play = shadowOf(app).getNextStartedActivity();
        } while (!FullScreenActivity.class.getName().equals(play.getComponent().getClassName()));
        ActivityController<FullScreenActivity> player = Robolectric.buildActivity(FullScreenActivity.class, play).setup();
        // Runs the main looper's pending work so the player is fully up before it is closed.
        shadowOf(Looper.getMainLooper()).idle();
        // The player is finished and then taken down to destroy; closing the player is the step
        // that leads to the ad.
        player.get().finish();
        player.pause().stop().destroy();
        // This is 0 until an ad time has been stored, so a positive value means an ad was shown.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("lastPlayFinishAdTime", 0);
    }

    @Test
    public void adShowsAfterPlaybackThenWaitsForTheGap() {
        long first = playFromTheResultAndClose();
        assertTrue(first > 0);
        // within the gap no new ad is even loaded, so none shows
        assertEquals(first, playFromTheResultAndClose());
    }
}
