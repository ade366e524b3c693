/*
 * Records through the quick-settings tile in the basic mode: the test picks the second entry of
 * the record-mode dialog in the settings tab, then taps the tile three times. The first tap opens
 * SplashBeforeActivity. The second starts a recording, run by BasicScreenRecordService once
 * capture is granted. The third stops it and leads to the result with a non-empty video.
 * EncoderSurface is installed as a shadow for the whole class.
 */
package com.welrolin.screenrecorder.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.SplashBeforeActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.recorder.basicmode.BasicScreenRecordService;
import com.welrolin.screenrecorder.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The quick-settings tile, with the basic ("performance") recording mode chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderDevice.EncoderSurface.class)
public class RecorderTileTest {

    private final RecorderDevice phone = new RecorderDevice();

    @Test
    public void tileRecordsInBasicModeAndItsSecondTapEndsInTheResult() throws Exception {
        MainActivity main = phone.launch();
        main.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentPage().getView().findViewById(R.id.record_mode_rl).performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the mode list; the test later expects BasicScreenRecordService to record.
        shadowOf(modes.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The tile service is created by hand, so onClick can be called on it directly.
        QuickScreenRecordSettingService tile = Robolectric.buildService(QuickScreenRecordSettingService.class).create().get();
        // a first tap opens the app (a new user), the next one records
        tile.onClick();
        // A new user's first tap opens the app instead of recording.
        assertTrue(LiveTestSupport.nextStarted(phone.app, SplashBeforeActivity.class) != null);
        phone.run(1500, () -> true);
        tile.onClick();
        phone.allowCapture();
        assertTrue(phone.run(3000, () -> ScreenRecorderApp.getInstance().getSettings().getFirst()));
        // The recording must run in the basic mode's service.
        assertTrue(phone.service(BasicScreenRecordService.class) != null);
        phone.run(2000, () -> true);

        tile.onClick();
        phone.deliver();
        Intent result = phone.recorded(RecordResultDialogActivity.class);
        File[] videos = new File(StorageUtils.getScreenCaptureDir()).listFiles();
        assertTrue(videos[0].length() > 0 && result.getExtras().toString().contains(videos[0].getPath()));
    }
}
