/*
 * Checks that a sticker loaded from an image file sits near the middle of a 400 by 400 layout,
 * answers hit tests only inside itself, follows a drag, and is painted at the dragged spot when
 * drawn into a bitmap twice the layout's size.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsStickerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stickerIsPlacedHitAndDrawnIntoTheSavedImage() throws Exception {
        // A 60 by 60 solid green PNG in the cache directory gives loadSticker a real file Uri to
        // read.
        Bitmap green = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File file = new File(context.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StickerItem sticker = new StickerItem(context);
        sticker.setLayoutWidth(400);
        sticker.setLayoutHeight(400);
        assertTrue(sticker.loadSticker(Uri.fromFile(file)));
        float cx = sticker.getMappedCenterX();
        float cy = sticker.getMappedCenterY();
        assertTrue(cx > 150 && cx < 250);
        assertTrue(sticker.containsPoint(cx, cy));
        // The point (2, 2) lies far from the small green square placed near the layout's centre.
        assertFalse(sticker.containsPoint(2, 2));

        // dragged to the right by a finger
        sticker.translate(100, 0);
        assertTrue(sticker.containsPoint(cx + 100, cy));

        // The target is 800 by 800, twice the layout, so a layout point maps to twice its
        // coordinates: the dragged centre (cx + 100, cy) is read at ((cx + 100) * 2, cy * 2).
        Bitmap saved = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        sticker.drawToBitmap(saved);
        assertEquals(Color.GREEN, saved.getPixel(Math.round((cx + 100) * 2), Math.round(cy * 2)));
        // A fully transparent pixel at (5, 5) shows that drawToBitmap painted nothing outside the
        // sticker.
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)));
    }
}
