/*
 * Opens a two-colour photo file in a GridImageItem, applies crop and colour filters or a rotated
 * crop, and checks the resulting size and the colours drawn into a 400×400 bitmap. The filters are
 * set before initialize, and the width and height read after it already reflect them.
 * onSizeChanged is called before drawToBitmap.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.jalralin.graphicproc.filter.ISCropFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsPhotoItemTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A 200x100 photo: red on the left half, blue on the right. */
    private String writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void openedPhotoIsCroppedFilteredAndSaved() throws Exception {
        GridImageItem item = new GridImageItem(context);
        item.setFileUri(writePhoto());
        // The layout path is a square running from 0 to 100 on each side, with a 400×400 area. The
        // point (200, 200), the centre of that area, must hit the item.
        item.setLayoutPath(Arrays.asList(new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)),
                0, 0, 400, 400);
        // keep the right (blue) half, then take the colour out
        item.getCropFilter().setCropRect(0.5f, 0f, 0.5f, 1f);
        item.getGpuFilter().setSaturation(0f);

        assertTrue(item.initialize());
        // Keeping half of the 200-pixel width leaves a 100×100 image.
        assertEquals(100, item.getWidth());
        assertEquals(100, item.getHeight());
        assertTrue(item.containsPoint(200, 200));

        Bitmap saved = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // onSizeChanged is expected to return 0 here.
        assertEquals(0, item.onSizeChanged(400, 400));
        item.drawToBitmap(saved);
        // Only blue pixels remain after the crop, so the grey equals the blue weight times 255:
        // 0.114 × 255 = 29.07, rounded to 29, checked with a margin of 2.
        int grey = Math.round(0.114f * 255);
        int c = saved.getPixel(200, 200);
        assertEquals(grey, Color.red(c), 2);
        assertEquals(grey, Color.blue(c), 2);
    }

    @Test
    public void rotatedCropTurnsThePhoto() throws Exception {
        GridImageItem item = new GridImageItem(context);
        item.setFileUri(writePhoto());
        item.setLayoutPath(Arrays.asList(new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)),
                0, 0, 400, 400);
        item.setCropFilter(new ISCropFilter().rotate(90));

        assertTrue(item.initialize());
        // 200x100 turned a quarter: 100 wide, 200 high, red (the left half) now on top
        assertEquals(100, item.getWidth());
        assertEquals(200, item.getHeight());
        Bitmap saved = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        item.onSizeChanged(400, 400);
        item.drawToBitmap(saved);
        // (200, 100) and (200, 300) lie a quarter and three quarters of the way down the 400-pixel
        // output, on its middle column. They therefore fall in the top and bottom halves of the
        // turned photo.
        assertEquals(Color.RED, saved.getPixel(200, 100));
        assertEquals(Color.BLUE, saved.getPixel(200, 300));
    }
}
