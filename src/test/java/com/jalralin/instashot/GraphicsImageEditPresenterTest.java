package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.ActionThrottle;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The photo editor driven by ImageEditPresenter: the tool menu (ImageButtonFragment) opens crop
 * and brush through the presenter, save goes through the presenter's checks and opens the result
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsImageEditPresenterTest {

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ImageEditActivity openEditor(Intent intent) throws Exception {
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        waitFor(editor::isLoaded);
        return editor;
    }

    /** The menu takes one tap per throttle interval; the clock restarts with each test. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        Field lastTimes = ActionThrottle.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((Map<?, ?>) lastTimes.get(null)).clear();
    }

    private static Intent tool(ImageEditActivity editor, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        editor.findViewById(id).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    private static Bitmap save(ImageEditActivity editor) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPreferences.getImageSaveFolder(), 100000, 50000, 50000);
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> editor.getSavedPath() != null);
        try (FileInputStream in = new FileInputStream(editor.getSavedPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static File photo(String name, int width, int height, int left, int right) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(left);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoIsCroppedBrushedGetsTextAndIsSavedThroughThePresenter() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File file = photo("edit.png", 200, 200, Color.BLUE, Color.BLUE);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.start(app, file.getAbsolutePath());
        ImageEditActivity editor = openEditor(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ItemManager.getInstance(editor).getGridSize());

        // crop: the presenter hands the photo to the crop screen, whose Done comes back
        Intent toCrop = tool(editor, R.id.btn_crop);
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.btn_crop_rotate).performClick();
        crop.findViewById(R.id.btn_crop_apply).performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        ISCropFilter cropFilter = back.getParcelableExtra("Key.Crop.Filter");
        editor = openEditor(back);
        assertEquals(cropFilter, ItemManager.getInstance(editor).getGridImageItem().getCropFilter());

        // brush: a stroke across the middle comes back as a new photo
        Intent toBrush = tool(editor, R.id.btn_brush);
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class, toBrush).setup().get();
        View brushView = ((FrameLayout) brush.findViewById(R.id.brush_container)).getChildAt(0);
        brushView.layout(0, 0, 400, 400);
        touch(brushView, MotionEvent.ACTION_DOWN, 20, 200);
        for (int x = 40; x < 400; x += 20) {
            touch(brushView, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(brushView, MotionEvent.ACTION_UP, 390, 200);
        brush.findViewById(R.id.btn_brush_apply).performClick();
        editor = openEditor(shadowOf(brush).getNextStartedActivity());

        // text from the menu's text button, tapped, taken off by its delete handle, added again
        ItemManager items = ItemManager.getInstance(editor);
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hi");
        editor.findViewById(R.id.btn_text).performClick();
        View itemView = editor.findViewById(R.id.item_view);
        TextItem text = (TextItem) items.getItems().get(items.getItems().size() - 1);
        touch(itemView, MotionEvent.ACTION_DOWN, text.getMappedCenterX(), text.getMappedCenterY());
        touch(itemView, MotionEvent.ACTION_UP, text.getMappedCenterX(), text.getMappedCenterY());
        assertEquals(text, items.getSelectedItem());
        itemView.draw(new Canvas(Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] handle = text.getMappedPoints();
        touch(itemView, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        assertEquals(0, items.getTextItemCount());
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hi");
        editor.findViewById(R.id.btn_text).performClick();
        assertEquals(1, items.getTextItemCount());

        Bitmap saved = save(editor);
        assertNotNull(saved);
        int corner = saved.getPixel(3, 3);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 40);
        int reds = 0;
        int whites = 0;
        for (int x = 0; x < saved.getWidth(); x += 2) {
            for (int y = 0; y < saved.getHeight(); y += 2) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 60) {
                    reds++;
                } else if (Color.red(c) > 200 && Color.blue(c) > 200) {
                    whites++;
                }
            }
        }
        assertTrue("red stroke pixels: " + reds, reds > 10);
        assertTrue("white text pixels: " + whites, whites > 10);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void rotateTurnsThePhotoAQuarterClockwise() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File file = photo("turn.png", 200, 100, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = openEditor(new Intent(RuntimeEnvironment.getApplication(),
                ImageEditActivity.class).setData(android.net.Uri.fromFile(file)));
        tool(editor, R.id.btn_rotate90);
        // the blue left half is now on top, the green right half below
        Bitmap saved = save(editor);
        assertTrue(saved.getHeight() > saved.getWidth());
        int top = saved.getPixel(saved.getWidth() / 2, 3);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3);
        assertTrue(Color.blue(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.green(bottom) > 200 && Color.blue(bottom) < 60);
    }
}
