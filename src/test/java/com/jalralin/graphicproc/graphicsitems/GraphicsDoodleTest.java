/*
 * Draws a straight doodle stroke, laid out on a 200×100 area, into a 400×200 bitmap. It checks
 * that the stroke is scaled by two: stroke pixels appear on the scaled line and nowhere else.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsDoodleTest {

    @Test
    public void strokeIsDrawnAlongTheFingerAndScaledToTheOutput() {
        DoodleItem doodle = new DoodleItem(RuntimeEnvironment.getApplication());
        doodle.setLayoutWidth(200);
        doodle.setLayoutHeight(100);
        doodle.startPath(20, 50);
        for (int x = 20; x <= 180; x += 10) {
            doodle.addPoint(new PointF(x, 50));
        }
        // a point that repeats the last one adds nothing
        doodle.addPoint(new PointF(180, 50));

        Bitmap out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        doodle.drawToBitmap(out);
        // the layout is drawn at twice its size: the stroke runs along y = 100
        int onStroke = out.getPixel(200, 100);
        // OR-ing in full alpha compares only the colour channels with red. Alpha is checked on its
        // own, since the stroke need not be fully opaque.
        assertEquals(Color.RED, onStroke | 0xFF000000);
        assertTrue(Color.alpha(onStroke) > 200);
        // y = 20 maps back to 10 in layout units, well off the stroke at 50.
        assertEquals(0, Color.alpha(out.getPixel(200, 20)));
        // x = 395 maps back to 197.5 in layout units, past the stroke's end at 180, so it stays
        // transparent.
        assertEquals(0, Color.alpha(out.getPixel(395, 100)));
    }
}
