/*
 * Runs the photo editor end to end without a screen. A blue photo is loaded into a 400×400 grid,
 * and a text item is added, dragged, pinched and hit on its delete handle through an ItemView. The
 * grid is then saved to a file, which is decoded and checked. Loading and saving report through
 * callbacks on the main looper, so waitFor polls for them. Every step uses the shared ItemManager
 * and PhotoGridManager singletons, so the manager is released first and the text is added only
 * after the photo has loaded.
 */
package com.jalralin.graphicproc.graphicsitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsEditorFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times with 20 ms sleeps, running main-looper work each round. The test fails
     * if the condition is still false after about 4 seconds.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * ItemView acts as its own touch listener here: each event goes to onTouch with the view as
     * the source and is recycled afterwards.
     */
    private static void touch(ItemView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouch(view, e);
        e.recycle();
    }

    @Test
    public void photoLoadsTextMovesByTouchAndTheSaveShowsBoth() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "flow.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric is told that external storage is mounted before the grid is used.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ItemManager items = ItemManager.getInstance(context);
        // a fresh editor, as the program leaves it when an edit ends
        items.release();
        PhotoGridManager grid = PhotoGridManager.getInstance(context);
        grid.setGridSize(400, 400);
        final boolean[] loaded = new boolean[2];
        grid.loadImages(Collections.singletonList(file.getAbsolutePath()), null, new PhotoGridManager.LoadCallback() {
            public void onLoadReady() { }
            public void onLoadStart() { }
            public void onLoadFinished(boolean success) { loaded[0] = true; loaded[1] = success; }
        });
        waitFor(() -> loaded[0]);
        assertTrue(loaded[1]);
        // One loaded path gives exactly one grid cell, and that cell's bitmap must have been
        // decoded.
        assertEquals(1, items.getGridSize());
        assertNotNull(items.getGridContainer().getItemAt(0).getBitmap());

        TextItem text = new TextItem(context);
        text.setLayoutWidth(400);
        text.setLayoutHeight(400);
        text.setText("Hi");
        // init comes after the text and the layout size are set, the same order newText uses in
        // the geometry tests.
        text.init();
        // as the photo editor adds it: shown from 0 on
        text.cutEnd = Integer.MAX_VALUE;
        items.addItem(text);

        ItemView view = new ItemView(context);
        view.layout(0, 0, 400, 400);
        float cx = text.getMappedCenterX();
        float cy = text.getMappedCenterY();
        // A down on the text's mapped centre selects it.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        assertEquals(text, items.getSelectedItem());
        Thread.sleep(250);
        // The moves go to (30, 40) and then (60, 80) from the down point. The centre ends 60, 80
        // from where it started, so each move shifts the text only by its change from the previous
        // event.
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(view, MotionEvent.ACTION_MOVE, cx + 60, cy + 80);
        touch(view, MotionEvent.ACTION_UP, cx + 60, cy + 80);
        assertEquals(cx + 60, text.getMappedCenterX(), 1f);
        assertEquals(cy + 80, text.getMappedCenterY(), 1f);

        // two fingers spread to twice their distance: the text grows about its centre
        float width = text.getMappedWidth();
        float mx = text.getMappedCenterX();
        float my = text.getMappedCenterY();
        // onScale is called directly, with no event, about the text's centre. The width doubles
        // while the centre stays put, which keeps mx, my valid for the text check after saving.
        view.onScale(null, 2f, mx, my);
        assertEquals(width * 2, text.getMappedWidth(), 1f);

        // the delete handle drawn on the selected text reports it removed
        final BaseItem[] removed = new BaseItem[1];
        view.addItemListener(new GraphicItemListenerAdapter() {
            @Override
            public void onItemRemoved(BaseItem item) {
                removed[0] = item;
            }
        });
        // The view is drawn once before the touch, since the handle is drawn on the selected item.
        // The down at the first mapped point is then expected to reach onItemRemoved.
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        float[] corner = text.getMappedPoints();
        touch(view, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        assertEquals(text, removed[0]);

        File outDir = new File(context.getCacheDir(), "out");
        outDir.mkdirs();
        // The output directory is given 100000 blocks, with 50000 free and 50000 available, so
        // free-space queries on it return those figures under Robolectric.
        org.robolectric.shadows.ShadowStatFs.registerStats(outDir, 100000, 50000, 50000);
        final AtomicReference<String> savedPath = new AtomicReference<>();
        final int[] error = {-1};
        grid.setSavePath(new File(outDir, "edited.jpg").getAbsolutePath());
        // The request supplies a file prefix and a base directory. The callback reports an error
        // code, asserted below to be 0, and the path written.
        grid.savePhotoGrid(new PhotoGridManager.SaveRequest() {
            public String getPrefix() { return "edit_"; }
            public String getBasePath() { return outDir.getAbsolutePath(); }
        }, new PhotoGridManager.SaveCallback() {
            public void onSaveStart() { }
            public void onSaveFinished(int e, String path) { error[0] = e; savedPath.set(path); }
        });
        waitFor(() -> savedPath.get() != null);
        assertEquals(0, error[0]);
        Bitmap saved;
        try (java.io.FileInputStream in = new java.io.FileInputStream(savedPath.get())) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        assertEquals(saved.getWidth(), saved.getHeight());
        int corner0 = saved.getPixel(5, 5);
        // The output is decoded from a JPEG, so colours are compared with margins rather than
        // exact values: the corner must be strongly blue and barely red.
        assertTrue(Color.blue(corner0) > 200 && Color.red(corner0) < 40);
        // the text, white, lands where it was moved (scaled from the 400 px canvas)
        float k = saved.getWidth() / 400f;
        int whites = 0;
        for (int x = (int) ((mx - 40) * k); x < (mx + 40) * k; x += 4) {
            for (int y = (int) ((my - 20) * k); y < (my + 20) * k; y += 4) {
                int c = saved.getPixel(x, y);
                // On the blue photo, only white text pixels are high in red as well as blue, so
                // this counts text pixels.
                if (Color.red(c) > 200 && Color.blue(c) > 200) {
                    whites++;
                }
            }
        }
        assertTrue("white text pixels: " + whites, whites > 10);
    }
}
