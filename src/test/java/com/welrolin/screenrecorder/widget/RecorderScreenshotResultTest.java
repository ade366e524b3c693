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

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.DeleteActivity;
import com.welrolin.screenrecorder.share.ui.SceneShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The panel shown over the screen after a screenshot: share and delete lead to their screens. */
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
