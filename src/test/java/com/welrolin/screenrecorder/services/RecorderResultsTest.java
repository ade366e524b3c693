package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The result of a finished recording, as the recorder's service opens it: its buttons in the window, and their jobs. */
@RunWith(RobolectricTestRunner.class)
public class RecorderResultsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A recording saved: the service opens its result (the card; the remote flag isFullScreenRecordResult picks the full page). */
    private Intent result(File video, Class<? extends Activity> screen) throws Exception {
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[512]);
        }
        RecordResultActivity.start(Robolectric.buildService(FloatingService.class).get(), video.getPath(), 1);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), result.getComponent().getClassName());
        return result;
    }

    private static void assertShows(Activity screen, int... ids) {
        assertEquals(screen.getString(R.string.video_saved), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        for (int id : ids) {
            assertTrue(screen.getResources().getResourceEntryName(id), StartLaunchTest.insideWindow(screen.findViewById(id)));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theResultCardShowsItsAdAndDeletesTheRecordingAfterTheQuestion() throws Exception {
        File video = new File(app.getExternalFilesDir(null), "20240102_030405.mp4");
        RecordResultDialogActivity card = Robolectric.buildActivity(RecordResultDialogActivity.class, result(video, RecordResultDialogActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(card, R.id.close_iv, R.id.video_thumb_nail_iv, R.id.play_iv, R.id.share_iv, R.id.edit_iv, R.id.delete_iv,
                R.id.admob_native_title, R.id.admob_native_desc, R.id.admob_native_btn);

        card.findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !card.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(video.exists());
        assertTrue(card.isFinishing());
    }

    @Test
    public void withTheRemoteFlagTheFullResultPageSharesTheRecording() throws Exception {
        // the remote config of the device, with the flag on, while the page is open
        System.setProperty("remoteConfigFile", "src/test/resources/remote-config-full-result.json");
        try {
            File video = new File(app.getExternalFilesDir(null), "20240102_040506.mp4");
            RecordResultActivity screen = Robolectric.buildActivity(RecordResultActivity.class, result(video, RecordResultActivity.class)).setup().get();
            assertShows(screen, R.id.close_iv, R.id.video_thumb_nail_iv, R.id.play_iv, R.id.edit_iv, R.id.delete_iv,
                    R.id.share_youtube, R.id.share_instagram, R.id.share_facebook, R.id.share_other);
            assertFalse(screen.findViewById(R.id.share_whatsapp).isShown());

            screen.findViewById(R.id.share_other).performClick();
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(SceneShareActivity.class.getName(), share.getComponent().getClassName());
            assertTrue(share.getExtras().toString().contains(video.getPath()));
        } finally {
            System.clearProperty("remoteConfigFile");
        }
    }
}
