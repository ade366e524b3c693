/*
 * Drives a DoodleView with single-finger touch events and checks that the DoodleItem registered in
 * ItemManager receives the stroke. The view is never handed the doodle; the only link between them
 * is the shared ItemManager. That is why the manager is released and the doodle added before any
 * touch.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsDoodleTouchTest {

    /**
     * Builds an event at the current uptime, dispatches it straight to the view's onTouchEvent and
     * recycles it afterwards.
     */
    private static void touch(DoodleView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void fingerOnTheDoodleViewDrawsAStroke() {
        Context context = RuntimeEnvironment.getApplication();
        ItemManager.getInstance(context).release();
        DoodleItem doodle = new DoodleItem(context);
        ItemManager.getInstance(context).addItem(doodle);
        DoodleView view = new DoodleView(context);
        // The view's size matches the doodle's layout size, so touch coordinates and layout
        // coordinates agree.
        view.layout(0, 0, 200, 100);
        doodle.setLayoutWidth(200);
        doodle.setLayoutHeight(100);

        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        for (int x = 30; x <= 180; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, 50);
        }
        touch(view, MotionEvent.ACTION_UP, 180, 50);

        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The output also matches the layout size, so the stroke stays on y = 50 and the point at
        // y = 10 must be empty.
        doodle.drawToBitmap(out);
        assertEquals(Color.RED, out.getPixel(100, 50) | 0xFF000000);
        assertTrue(Color.alpha(out.getPixel(100, 50)) > 200);
        assertEquals(0, Color.alpha(out.getPixel(100, 10)));
    }
}
