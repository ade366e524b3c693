/*
 * Exercises the crop screen on a 200 by 100 red photo shown in a 400 by 400 view. One test drags
 * the frame's left edge to the middle, then tries to drag the whole frame past the right edge, and
 * checks the crop filter handed to ImageEditActivity; the other rotates the photo a quarter turn
 * and cancels, expecting no crop filter in the returned intent.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.graphicproc.filter.ISCropFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsCropScreenTest {

    /**
     * Writes the photo to the cache and starts the crop activity with the file Uri, a one-path
     * list and selected index 0 as extras.
     */
    private ImageCropActivity open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("filePath", Uri.fromFile(file).toString())
                .putStringArrayListExtra("Key.File.Paths", paths)
                .putExtra("Key.Selected.Item.Index", 0);
        return Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
    }

    /**
     * Sends one single-pointer event at (x, y) and recycles it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedFrameIsTheCropHandedBackToTheEditor() throws Exception {
        ImageCropActivity activity = open();
        ImageCropActivity.CropFrameView view =
                (ImageCropActivity.CropFrameView) ((FrameLayout) activity.findViewById(R.id.crop_container)).getChildAt(0);
        // At 400 by 400 the 2:1 photo is shown 400 wide and 200 high, at twice its pixel size.
        view.layout(0, 0, 400, 400);
        RectF shown = view.getShownRect();
        assertEquals(400f, shown.width(), 1f);
        assertEquals(200f, shown.height(), 1f);

        // the left edge is dragged to the middle of the photo
        touch(view, MotionEvent.ACTION_DOWN, shown.left + 2, shown.centerY());
        touch(view, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY());
        touch(view, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY());
        // a drag from inside moves the frame, and stops at the photo's edge
        touch(view, MotionEvent.ACTION_DOWN, shown.centerX() + 100, shown.centerY());
        touch(view, MotionEvent.ACTION_MOVE, shown.centerX() + 300, shown.centerY());
        touch(view, MotionEvent.ACTION_UP, shown.centerX() + 300, shown.centerY());

        activity.findViewById(R.id.btn_crop_apply).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Key.From.Crop.Page", false));
        assertEquals(1, next.getStringArrayListExtra("Key.File.Paths").size());
        ISCropFilter crop = next.getParcelableExtra("Key.Crop.Filter");
        assertNotNull(crop);
        // Normalised results: a left of 0.5 and a width of 0.5 of 200 px give 100 px, the full
        // height gives 100 px, so the ratio is 100 / 100 = 1.
        assertEquals(0.5f, crop.getCropX(), 0.01f);
        assertEquals(0.5f, crop.getCropWidth(), 0.01f);
        assertEquals(1f, crop.getCropHeight(), 0.01f);
        assertEquals(1f, crop.getCropRatio(), 0.02f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateTurnsThePhotoAndCancelHandsBackNoCrop() throws Exception {
        ImageCropActivity activity = open();
        ImageCropActivity.CropFrameView view =
                (ImageCropActivity.CropFrameView) ((FrameLayout) activity.findViewById(R.id.crop_container)).getChildAt(0);
        activity.findViewById(R.id.btn_crop_rotate).performClick();
        // After a quarter turn the 200 by 100 photo is 100 by 200, and the filter records only a
        // 90 degree matrix with no crop.
        assertEquals(100, view.getPhoto().getWidth());
        assertEquals(200, view.getPhoto().getHeight());
        Matrix quarter = new Matrix();
        quarter.postRotate(90);
        assertEquals(quarter, activity.getCropFilter().getMatrix());
        assertFalse(activity.getCropFilter().isCropped());

        activity.findViewById(R.id.btn_crop_cancel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNull(next.getParcelableExtra("Key.Crop.Filter"));
    }
}
