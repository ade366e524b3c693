/*
 * Loads one half-red, half-blue photo into a fresh 400×400 grid, with the background mode and blur
 * level both set to 2, then draws the grid container to a bitmap. The background around the photo
 * is expected to be the blurred photo, with both colours mixed, while the photo area keeps its
 * exact colours. PhotoGridManager loads asynchronously and reports through its callback, so the
 * test polls while running the main looper until loading finishes.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.jalralin.graphicproc.GraphicsConfigFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsBlurBackgroundTest {

    @Test
    public void blurredPhotoFillsTheCanvasAroundIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shared ItemManager is released first so the grid starts fresh, as in the other
        // editor tests.
        ItemManager.getInstance(context).release();
        GraphicsConfigFacade.setBackgroundMode(context, 2);
        GraphicsConfigFacade.setImageBgBlurLevel(context, 2);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) photo.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
        File file = new File(context.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoGridManager grid = PhotoGridManager.getInstance(context);
        grid.setGridSize(400, 400);
        final boolean[] loaded = new boolean[2];
        grid.loadImages(Collections.singletonList(file.getAbsolutePath()), null, new PhotoGridManager.LoadCallback() {
            public void onLoadReady() { }
            public void onLoadStart() { }
            public void onLoadFinished(boolean success) { loaded[0] = true; loaded[1] = success; }
        });
        // Polls up to 200 times with 20 ms waits, about 4 seconds in all. Idling the main looper
        // runs the work the loader has posted to it, including onLoadFinished.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[1]);
        GridContainerItem container = ItemManager.getInstance(context).getGridContainer();
        BackgroundItem background = container.getBackgroundItem();
        // The background type read back is the mode set above, and the background must hold a grid
        // item.
        assertEquals(2, background.getBackgroundType());
        assertNotNull(background.getGridItem());
        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The container is given the output size before it draws into the 400×400 bitmap.
        container.onSizeChanged(400, 400);
        container.drawToBitmap(out);
        // above the photo: the blurred photo, red and blue run together
        int top = out.getPixel(200, 20);
        // Column 200 is the border between the red and blue halves, so red and blue can both
        // exceed 60 there only if the colours were blurred together. The hex colour is the failure
        // message.
        assertTrue(Integer.toHexString(top), Color.red(top) > 60 && Color.blue(top) > 60);
        // the photo itself stays sharp
        assertEquals(Color.RED, out.getPixel(100, 200));
        assertEquals(Color.BLUE, out.getPixel(300, 200));
    }
}
