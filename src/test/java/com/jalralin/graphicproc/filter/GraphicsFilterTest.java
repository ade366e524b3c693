/*
 * Checks the two photo filters on small bitmaps under Robolectric. ISGPUFilter's saturation,
 * contrast and brightness setters change pixel colour and are held to fixed ranges. ISCropFilter
 * cuts or turns a bitmap and must come back equal after a round trip through a Parcel. Each test
 * builds its bitmap pixel by pixel, so that an expected colour at a known position can be read
 * back with getPixel.
 */
package com.jalralin.graphicproc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicsFilterTest {

    @Test
    public void colourFilterChangesPixelsWithinItsRanges() {
        ISGPUFilter filter = new ISGPUFilter();
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 0, 0));
        // A fresh filter reports no effect, and apply then hands back the very same bitmap
        // instance rather than a new one.
        assertFalse(filter.hasEffect());
        assertSame(red, filter.apply(null, red));

        filter.setSaturation(0f);
        Bitmap grey = filter.apply(null, red);
        int c = grey.getPixel(1, 1);
        assertEquals(Color.red(c), Color.green(c));
        // With saturation 0 the red and green channels match. Blue is expected to equal the red
        // weight times 200: 0.299 × 200 = 59.8, rounded to 60.
        assertEquals(Math.round(0.299f * 200), Color.blue(c));

        filter.setSaturation(5f);
        filter.setContrast(-1f);
        filter.setBrightness(3f);
        // Values outside the ranges are expected to be held at the nearest end: saturation 5 reads
        // back as 2, contrast −1 as 0 and brightness 3 as 1.
        assertEquals(2f, filter.getSaturation(), 0f);
        assertEquals(0f, filter.getContrast(), 0f);
        assertEquals(1f, filter.getBrightness(), 0f);
    }

    @Test
    public void cropCutsTheRectangleAndSurvivesAParcel() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                bitmap.setPixel(x, y, x < 5 ? Color.RED : Color.BLUE);
            }
        }
        ISCropFilter filter = new ISCropFilter();
        assertFalse(filter.isCropped());
        filter.setCropRect(0.5f, 0f, 0.8f, 1f);
        assertEquals(0.5f, filter.getCropWidth(), 0f);
        assertTrue(filter.isCropped());

        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so rewinding to 0 is what
        // lets CREATOR read from the first field.
        parcel.setDataPosition(0);
        ISCropFilter copy = ISCropFilter.CREATOR.createFromParcel(parcel);
        assertEquals(filter, copy);

        // The copy, not the original, is applied, so this also checks that the crop rectangle
        // survived the parcel. On the 10-pixel-wide bitmap it keeps 5 columns, and its first
        // column is blue, from the right half.
        Bitmap cropped = copy.apply(null, bitmap);
        assertEquals(5, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
    }

    @Test
    public void rotatedCropSwapsTheSides() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ISCropFilter filter = new ISCropFilter().rotate(90);
        Matrix expected = new Matrix();
        expected.postRotate(90);
        // rotate(90) is expected to leave exactly the matrix of a plain 90-degree post-rotation.
        // Applying it swaps width and height, so 20×10 becomes 10×20.
        assertEquals(expected, filter.getMatrix());
        Bitmap turned = filter.apply(null, bitmap);
        assertEquals(10, turned.getWidth());
        assertEquals(20, turned.getHeight());
    }
}
