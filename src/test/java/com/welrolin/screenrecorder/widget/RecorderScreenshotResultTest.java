package com.welrolin.screenrecorder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.ImageEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.live.LiveTestSupport;
import com.welrolin.screenrecorder.services.RecorderDevice;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.activities.DeleteActivity;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A floating screenshot to its file and result, and the panel shown over the screen after one. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreenshotResultTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = {RecorderDevice.ScreenMirror.class, RecorderDevice.ScreenFrame.class})
    public void floatingScreenshotIsSavedAndItsEditOpensThePhotoEditor() throws Exception {
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        // the floating screenshot button, turned on in the settings, takes a shot once the capture is allowed
        phone.turnOnInSettings(main, R.id.screen_shot_switch);
        RecorderDevice.tap(phone.windowShowing(main.getString(R.string.screen_shot)));
        phone.deliver();
        phone.allowCapture();

        File shots = new File(StorageUtils.getImageCaptureDir());
        // The condition is true once exactly one non-empty file is in the capture folder; the
        // assertion fails if it never is.
        assertTrue(phone.run(0, () -> shots.listFiles() != null && shots.listFiles().length == 1 && shots.listFiles()[0].length() > 0));
        File shot = shots.listFiles()[0];

        // A lambda can't assign a local, so the started intent is passed out through a one-element
        // array.
        Intent[] popup = new Intent[1];
        assertTrue(phone.run(0, () -> (popup[0] = LiveTestSupport.nextStarted(app, RecordResultDialogActivity.class)) != null));
        RecordResultDialogActivity result = Robolectric.buildActivity(RecordResultDialogActivity.class, popup[0]).setup().get();
        // the card shows the shot's title and buttons in its window once the file is written (no Play for a shot)
        assertTrue(phone.run(0, () -> StartLaunchTest.insideWindow(result.findViewById(R.id.edit_iv))));
        assertEquals(app.getString(R.string.screenshot_saved), ((TextView) result.findViewById(R.id.title_tv)).getText().toString());
        StartLaunchTest.assertInsideWindow(result.getWindow().getDecorView(), R.id.close_iv, R.id.video_thumb_nail_iv, R.id.share_iv, R.id.delete_iv);
        // A shot has no Play button.
        assertFalse(result.findViewById(R.id.play_iv).isShown());
        result.findViewById(R.id.edit_iv).performClick();
        Intent editor = LiveTestSupport.nextStarted(app, ImageEditActivity.class);
        // Only the path's presence somewhere in the extras is checked; the key is not pinned.
        assertTrue(editor.getExtras().toString().contains(shot.getPath()));
    }

    @Test
    @Config(shadows = {RecorderDevice.ScreenMirror.class, RecorderDevice.ScreenFrame.class})
    public void aShotOverTheBrushShowsItsPanelWhoseShareAndDeleteWork() throws Exception {
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        phone.turnOnInSettings(main, R.id.brush_switch);
        RecorderDevice.tap(phone.windowShowing(main.getString(R.string.brush_tool)));
        phone.deliver();
        File shots = new File(StorageUtils.getImageCaptureDir());

        // a shot from the brush's board: the panel slides in at the top (the brush stays open)
        View panel = shotPanel(phone, shots, 1);
        StartLaunchTest.assertInsideWindow(panel, R.id.screen_shot_thumbnail_iv, R.id.view_tv, R.id.share_rl, R.id.edit_rl, R.id.delete_rl);
        panel.findViewById(R.id.share_rl).performClick();
        // Lets the click's delayed work, up to one second, run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent share = LiveTestSupport.nextStarted(app, SceneShareActivity.class);
        assertTrue(share.getExtras().toString().contains(shots.listFiles()[0].getPath()));

        // a second later (a shot's file is named by its second), another shot, deleted from its panel after the question
        phone.run(1000, () -> true);
        panel = shotPanel(phone, shots, 2);
        panel.findViewById(R.id.delete_rl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent ask = LiveTestSupport.nextStarted(app, DeleteActivity.class);
        // The question names its file in the "FilePath" extra, and that file must still exist
        // before confirming.
        File shot = new File(ask.getStringExtra("FilePath"));
        assertTrue(shot.exists());
        DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, ask).setup().get();
        assertTrue(StartLaunchTest.insideWindow(delete.findViewById(R.id.cancel_tv)));
        assertTrue(StartLaunchTest.insideWindow(delete.findViewById(R.id.confirm_tv)));
        delete.findViewById(R.id.confirm_tv).performClick();
        // Waits for the activity to finish before the file is checked.
        assertTrue(phone.run(0, delete::isFinishing));
        assertFalse(shot.exists());
        // Only the first shot is left.
        assertEquals(1, shots.listFiles().length);
    }

    /**
     * Taps the brush's screenshot button and returns the panel shown once the count-th shot is
     * saved (the capture is allowed at the first shot; the app keeps the grant for the next).
     */
    private View shotPanel(RecorderDevice phone, File shots, int count) throws InterruptedException {
        phone.window(R.id.shot_rl, false).performClick();
        phone.deliver();
        if (count == 1) phone.allowCapture();
        // count is the total number of files in the folder, not the number of new ones. Calls must
        // therefore go 1, 2, … on a folder that starts empty.
        assertTrue(phone.run(0, () -> shots.listFiles() != null && shots.listFiles().length == count));
        View[] panel = new View[1];
        // The root view of the thumbnail's window is the whole panel.
        assertTrue(phone.run(500, () -> (panel[0] = phone.window(R.id.screen_shot_thumbnail_iv, false)) != null));
        return panel[0].getRootView();
    }
}
