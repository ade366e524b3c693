/*
 * Checks the result screens that follow a short recording, on a small 320 by 470 dp screen drawn
 * with native graphics: every listed button and ad view must lie inside the window. The record
 * helper makes the recording and opens the requested result screen. The first test then deletes
 * the video through its confirm dialog. The second sets a system property that points the remote
 * config at a file turning the full result page on.
 */
package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordResultActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The result of a recording made from the main screen: its buttons in the window, and their jobs.
 * Drawn as on a device (native graphics), so that text takes its real height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderResultsTest {

    /** A short recording from the main screen's record button, stopped from the notification: the result screen it opens. */
    private static <T extends Activity> T record(Class<T> screen) throws Exception {
        // A new device per call, so each test starts from its own launch.
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.getStartRecordImage().performClick();
        phone.allowCapture();
        // The first flag turning true marks that recording has begun.
        assertTrue(phone.run(3000, () -> ScreenRecorderApp.getInstance().getSettings().getFirst()));
        phone.run(1000, () -> true);
        phone.tapNotification(R.id.stop_record_rl);
        T result = RecorderDevice.open(phone.recorded(screen), screen);
        // Runs the main looper's pending messages so the opened screen has laid out before its
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static void assertShows(Activity screen, int... ids) {
        // Both result screens share a title_tv reading the video_saved string.
        assertEquals(screen.getString(R.string.video_saved), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        StartLaunchTest.assertInsideWindow(screen.getWindow().getDecorView(), ids);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theResultCardShowsItsAdAndDeletesTheRecordingAfterTheQuestion() throws Exception {
        RecordResultDialogActivity card = record(RecordResultDialogActivity.class);
        File video = new File(StorageUtils.getScreenCaptureDir()).listFiles()[0];
        assertShows(card, R.id.close_iv, R.id.video_thumb_nail_iv, R.id.play_iv, R.id.share_iv, R.id.edit_iv, R.id.delete_iv,
                R.id.admob_native_title, R.id.admob_native_desc, R.id.admob_native_btn);

        card.findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times, 20 ms apart (about 2 s), running the main looper each time, since
        // the card may finish later than the click.
        for (int i = 0; i < 100 && !card.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(video.exists());
        assertTrue(card.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void withTheRemoteFlagARecordingOpensTheFullResultPageThatSharesIt() throws Exception {
        // the remote config of the device, with the flag on
        System.setProperty("remoteConfigFile", "src/test/resources/remote-config-full-result.json");
        try {
            RecordResultActivity screen = record(RecordResultActivity.class);
            assertShows(screen, R.id.close_iv, R.id.video_thumb_nail_iv, R.id.play_iv, R.id.edit_iv, R.id.delete_iv,
                    R.id.share_youtube, R.id.share_instagram, R.id.share_facebook, R.id.share_other,
                    R.id.admob_native_title, R.id.admob_native_desc, R.id.admob_native_btn);
            // The WhatsApp share is in the layout but must not show.
            assertFalse(screen.findViewById(R.id.share_whatsapp).isShown());

            screen.findViewById(R.id.share_other).performClick();
            // The share button starts SceneShareActivity with the video's path among its extras.
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(SceneShareActivity.class.getName(), share.getComponent().getClassName());
            assertTrue(share.getExtras().toString().contains(new File(StorageUtils.getScreenCaptureDir()).listFiles()[0].getPath()));
        } finally {
            System.clearProperty("remoteConfigFile");
        }
    }
}
