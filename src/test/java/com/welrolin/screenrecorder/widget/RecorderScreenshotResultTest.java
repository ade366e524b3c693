package com.welrolin.screenrecorder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jalralin.instashot.ImageEditActivity;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A floating screenshot to its file and result, and the panel shown over the screen after one. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreenshotResultTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(int buttonId, String path) {
        new ScreenShotResultPopup(app, path).show();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        View panel = views.get(views.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        panel.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(windows.getViews().isEmpty() || !windows.getViews().contains(panel));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @Config(shadows = {RecorderDevice.ScreenMirror.class, RecorderDevice.ScreenFrame.class})
    public void floatingScreenshotIsSavedAndItsEditOpensThePhotoEditor() throws Exception {
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        // the floating screenshot button, turned on in the settings, takes a shot once the capture is allowed
        main.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.getCurrentPage().getView().findViewById(R.id.screen_shot_switch).performClick();
        phone.deliver();
        RecorderDevice.tap(phone.windowShowing(main.getString(R.string.screen_shot)));
        phone.deliver();
        phone.allowCapture();

        File shots = new File(StorageUtils.getImageCaptureDir());
        assertTrue(phone.run(0, () -> shots.listFiles() != null && shots.listFiles().length == 1 && shots.listFiles()[0].length() > 0));
        File shot = shots.listFiles()[0];

        Intent[] popup = new Intent[1];
        assertTrue(phone.run(0, () -> (popup[0] = LiveTestSupport.nextStarted(app, RecordResultDialogActivity.class)) != null));
        RecordResultDialogActivity result = Robolectric.buildActivity(RecordResultDialogActivity.class, popup[0]).setup().get();
        result.findViewById(R.id.edit_iv).performClick();
        Intent editor = LiveTestSupport.nextStarted(app, ImageEditActivity.class);
        assertTrue(editor.getExtras().toString().contains(shot.getPath()));
    }

    @Test
    public void shareAndDeleteOpenTheirScreensForTheShot() throws Exception {
        File shot = new File(app.getExternalFilesDir(null), "Screenshot_1.png");
        assertTrue(shot.createNewFile() || shot.exists());

        Intent share = tap(R.id.share_rl, shot.getPath());
        assertEquals(SceneShareActivity.class.getName(), share.getComponent().getClassName());

        Intent delete = tap(R.id.delete_rl, shot.getPath());
        assertEquals(DeleteActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals(shot.getPath(), delete.getStringExtra("FilePath"));
    }
}
