/*
 * Checks BlurHelper on a 20 by 4 bitmap that is black in columns 0 to 9 and white in 10 to 19. A
 * radius 3 blur must keep the outer columns pure and grey the two boundary columns, the left one
 * darker. It must also match the exact weighted value at column 9 and leave the source bitmap
 * unchanged. A radius of 0 must return the pixels as they were.
 */
package com.jalralin.stackblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicsBlurTest {

    private static Bitmap halfBlackHalfWhite() {
        Bitmap bitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void blurSoftensTheEdgeAndKeepsFlatAreas() {
        Bitmap source = halfBlackHalfWhite();
        // blur returns a separate bitmap, so the source can be compared afterwards.
        Bitmap blurred = new BlurHelper(source).blur(3);

        assertEquals(20, blurred.getWidth());
        assertEquals(Color.BLACK, blurred.getPixel(0, 1));
        assertEquals(Color.WHITE, blurred.getPixel(19, 1));
        // Black and white have equal channels, so red alone tracks the grey level at the edge.
        int edge = Color.red(blurred.getPixel(9, 1));
        int next = Color.red(blurred.getPixel(10, 1));
        assertTrue("edge pixels turn grey: " + edge + " " + next, edge > 0 && edge < next && next < 255);
        // weights 1,2,3,4,3,2,1 over 16: three white pixels right of x=9 weigh 6 of 16
        assertEquals(Math.round(255 * 6 / 16f), edge);
        // the source is left as it was
        assertEquals(Color.BLACK, source.getPixel(9, 1));
    }

    @Test
    public void radiusBelowOneLeavesThePixels() {
        Bitmap blurred = new BlurHelper(halfBlackHalfWhite()).blur(0);
        // Columns 9 and 10 straddle the boundary, so any blurring would have changed them.
        assertEquals(Color.BLACK, blurred.getPixel(9, 0));
        assertEquals(Color.WHITE, blurred.getPixel(10, 0));
    }
}
