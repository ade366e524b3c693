/*
 * Drives the recorder's floating tools through RecorderDevice, from the settings switch or the
 * notification, as a user would. One test draws a stroke with the brush and checks that it is
 * kept. Another sets the orientation and the sound source in the tools window and checks the
 * stored preferences. A third opens the face cam's CameraView directly on two simulated cameras
 * and checks the order of its open and close callbacks.
 */
package com.welrolin.screenrecorder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.BrushRegistry;
import com.welrolin.screenrecorder.camera.cameraview.CameraListener;
import com.welrolin.screenrecorder.camera.cameraview.CameraOptions;
import com.welrolin.screenrecorder.camera.cameraview.CameraView;
import com.welrolin.screenrecorder.camera.cameraview.Facing;
import com.welrolin.screenrecorder.services.RecorderDevice;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;

@RunWith(RobolectricTestRunner.class)
public class RecorderFloatingToolsTest {

    @Test
    public void brushFromTheSettingsDrawsAStrokeOverTheScreen() throws Exception {
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        phone.turnOnInSettings(main, R.id.brush_switch);

        // the brush button floats over the screen; a tap opens the brush window
        RecorderDevice.tap(phone.windowShowing(main.getString(R.string.brush_tool)));
        phone.deliver();
        assertNotNull(ScreenRecorderApp.getInstance().getBrushWindow());
        View canvas = phone.window(R.id.doodleView, false);
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (40, 60) through five moves, 20 ms apart, to (140, 110), so each
        // move adds 20 px across and 10 px down.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 5; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 40 + 20 * i, 60 + 10 * i, 0));
        }
        // The stroke ends 20 ms after the last move, at the last move's point.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 140, 110, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // canUndo is used as proof that the gesture left a stroke in the active brush.
        assertTrue("the stroke is kept (and can be undone)", BrushRegistry.getActiveBrush().canUndo());
    }

    @Test
    public void theToolsWindowSetsTheOrientationAndTheSoundSource() throws Exception {
        RecorderDevice phone = new RecorderDevice();
        MainActivity main = phone.launch();
        // the floating screenshot button turned on in the settings: the recorder's notification is up
        phone.turnOnInSettings(main, R.id.screen_shot_switch);
        // its Tools opens the tools window, whose Orientation row opens its choices
        phone.tapNotification(R.id.tools_rl);
        // topmost is needed because the settings tab also has views with these ids, and only the
        // tools window's view is wanted here.
        topmost(R.id.orientation_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View orientations = topmost(R.id.portrait_ll).getRootView();
        StartLaunchTest.assertInsideWindow(orientations, R.id.close_iv, R.id.auto_ll, R.id.landscape_ll, R.id.portrait_ll);
        orientations.findViewById(R.id.portrait_ll).performClick();
        // The portrait choice must store 2 under the Orientation key; the default read here is 0.
        assertEquals(2, PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt("Orientation", 0));

        // the tools window is back; its Microphone row opens the sound sources
        phone.run(500, () -> true);
        topmost(R.id.microphone_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sources = topmost(R.id.mute_ll).getRootView();
        StartLaunchTest.assertInsideWindow(sources, R.id.mute_ll, R.id.microphone_ll, R.id.internal_ll, R.id.cancel_view);
        sources.findViewById(R.id.mute_ll).performClick();
        // The default passed in is true, so this assertion passes only if the mute choice wrote
        // false.
        assertFalse(PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("RecordWithAudio", true));
    }

    /** The view of this id in the topmost window that holds one (the settings tab has rows of the same ids). */
    private static View topmost(int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Searches the windows from last to first, the same order windowShowing uses.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) return windows.get(i).findViewById(id);
        }
        return null;
    }

    @Test
    public void faceCamOpensTheFrontCameraAndSwitchesToTheBackOne() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        // Camera 0 faces the back and camera 1 faces the front, so opening and switching each find
        // a matching camera.
        ShadowCamera.addCameraInfo(1, front);
        CameraHelper.init(0);

        CameraView cameraView = new CameraView(RuntimeEnvironment.getApplication(), null);
        final List<String> heard = new ArrayList<>();
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                heard.add("opened");
            }

            @Override
            public void onCameraClosed() {
                heard.add("closed");
            }
        });
        cameraView.open();
        // The view opens the front camera without being told which facing to use.
        assertEquals(Facing.FRONT, cameraView.getFacing());
        assertEquals(Facing.BACK, cameraView.toggleFacing());
        cameraView.destroy();
        // The list must read opened, closed, opened, closed: switching facing closes and reopens
        // the camera, and destroy closes it once more.
        assertEquals("[opened, closed, opened, closed]", heard.toString());
    }
}
