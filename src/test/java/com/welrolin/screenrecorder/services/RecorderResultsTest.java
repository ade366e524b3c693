package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.DeleteActivity;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

// Checked in a scratch copy with the cycle in; add once the cycle is off the excludes.
@RunWith(RobolectricTestRunner.class)
public class RecorderResultsTest {
    @Test
    public void aFinishedRecordingOpensTheResultAndCanBeDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getExternalFilesDir(null), "20240102_030405.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();

        RecordResultActivity.start(Robolectric.buildService(FloatingService.class).get(), video.getPath(), 1);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(RecordResultDialogActivity.class, result).setup();

        Intent delete = new Intent(app, DeleteActivity.class).putExtra("FilePath", video.getPath());
        DeleteActivity screen = Robolectric.buildActivity(DeleteActivity.class, delete).setup().get();
        screen.findViewById(R.id.confirm_tv).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(video.exists());
        assertTrue(screen.isFinishing());
    }
}
