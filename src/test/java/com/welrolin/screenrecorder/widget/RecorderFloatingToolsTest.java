package com.welrolin.screenrecorder.widget;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.welrolin.screenrecorder.camera.cameraview.CameraListener;
import com.welrolin.screenrecorder.camera.cameraview.CameraOptions;
import com.welrolin.screenrecorder.camera.cameraview.CameraView;
import com.welrolin.screenrecorder.camera.cameraview.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;

@RunWith(RobolectricTestRunner.class)
// the program's own application class is not in the build yet
@Config(application = android.app.Application.class)
public class RecorderFloatingToolsTest {

    @Test
    public void dragReportsMovesFromWhereTheFingerWentDown() {
        View view = new View(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        GestureTouchListener listener = new GestureTouchListener(view) {
            @Override
            public void onDragStart(View v, float x, float y) {
                heard.add("start " + (int) x + "," + (int) y);
            }

            @Override
            public void onDragMove(View v, float dx, float dy) {
                heard.add("move " + (int) dx + "," + (int) dy);
            }

            @Override
            public void onDragEnd(View v, float x, float y) {
                heard.add("end " + (int) x + "," + (int) y);
            }
        };
        long t = SystemClock.uptimeMillis();
        listener.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        listener.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 110, 190, 0));
        listener.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 180, 0));
        listener.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 130, 180, 0));
        assertEquals("[start 100,200, move 10,-10, move 30,-20, end 130,180]", heard.toString());
    }

    @Test
    public void faceCamOpensTheFrontCameraAndSwitchesToTheBackOne() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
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
        assertEquals(Facing.FRONT, cameraView.getFacing());
        assertEquals(Facing.BACK, cameraView.toggleFacing());
        cameraView.destroy();
        assertEquals("[opened, closed, opened, closed]", heard.toString());
    }
}
