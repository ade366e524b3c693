/*
 * Opens the brush screen on a 200 by 100 blue photo, draws one stroke and undoes it, draws
 * another, and applies. It checks that undo empties the history, that Done starts
 * ImageEditActivity with a hasDoodle flag and a new file path, and that the new file keeps the
 * photo's size with only the kept stroke painted red.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsBrushScreenTest {

    /**
     * Sends one single-pointer event whose down time and event time are both now, then recycles
     * it, since MotionEvent.obtain hands out pooled objects.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Runs a horizontal stroke at row y that begins and ends 20 px inside the shown photo, with a
     * move every 20 px; on a rect from 0 to 400 that is a down at 20, moves at 40 through 360 and
     * an up at 380.
     */
    private static void stroke(View view, RectF shown, float y) {
        touch(view, MotionEvent.ACTION_DOWN, shown.left + 20, y);
        for (float x = shown.left + 40; x < shown.right - 20; x += 20) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, shown.right - 20, y);
    }

    @Test
    public void strokesAreUndoneOrWrittenIntoTheReturnedPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "brush.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrushActivity.class)
                .putExtra("filePath", Uri.fromFile(file).toString())
                .putStringArrayListExtra("Key.File.Paths", paths)
                .putExtra("Key.Selected.Item.Index", 0);
        ImageBrushActivity activity = Robolectric.buildActivity(ImageBrushActivity.class, intent).setup().get();
        ImageBrushActivity.StrokeView view =
                (ImageBrushActivity.StrokeView) ((FrameLayout) activity.findViewById(R.id.brush_container)).getChildAt(0);
        // Laid out at 400 by 400, the 2:1 photo is fitted to the full width, as asserted, at twice
        // its pixel size.
        view.layout(0, 0, 400, 400);
        RectF shown = new RectF(view.getShownRect());
        assertEquals(400f, shown.width(), 1f);

        // a stroke along the top, taken back; then one through the middle
        stroke(view, shown, shown.top + 20);
        assertTrue(activity.getDoodle().canUndo());
        activity.findViewById(R.id.btn_brush_undo).performClick();
        assertFalse(activity.getDoodle().canUndo());
        stroke(view, shown, shown.centerY());

        activity.findViewById(R.id.btn_brush_apply).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasDoodle", false));
        String edited = next.getStringArrayListExtra("Key.File.Paths").get(0);
        assertNotEquals(file.getAbsolutePath(), edited);
        Bitmap result;
        try (FileInputStream in = new FileInputStream(edited)) {
            result = BitmapFactory.decodeStream(in);
        }
        // The output keeps the source's 200 by 100 pixels; at scale 2 the middle stroke lands on
        // row 50, while row 5, near the undone stroke's row 10, stays blue.
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(100, 50));
        assertEquals(Color.BLUE, result.getPixel(100, 5));
    }
}
