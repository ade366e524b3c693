package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsImageEditScreenTest {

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

    private static Bitmap save(ImageEditActivity editor) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPreferences.getImageSaveFolder(), 100000, 50000, 50000);
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> editor.getSavedPath() != null);
        try (java.io.FileInputStream in = new java.io.FileInputStream(editor.getSavedPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoIsCroppedBrushedGetsTextAndIsSavedAsANewImage() throws Exception {
        // as the application does at its start (its own class is not in the build yet)
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "edit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a shared picture (the intent's data) opens too; the result screen's start is used below
        openEditor(new Intent(app, ImageEditActivity.class).setData(android.net.Uri.fromFile(file)));
        ImageEditActivity.start(app, file.getAbsolutePath());
        ImageEditActivity editor = openEditor(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ItemManager.getInstance(editor).getGridSize());

        // crop: the editor hands the photo to the crop screen, whose Done comes back to a new editor
        editor.findViewById(R.id.btn_crop).performClick();
        Intent toCrop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.btn_crop_rotate).performClick();
        crop.findViewById(R.id.btn_crop_apply).performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        ISCropFilter cropFilter = back.getParcelableExtra("Key.Crop.Filter");
        assertNotNull(cropFilter);
        editor = openEditor(back);
        assertEquals(cropFilter, ItemManager.getInstance(editor).getGridImageItem().getCropFilter());

        // brush: a stroke across the middle comes back as a new photo in the editor
        editor.findViewById(R.id.btn_brush).performClick();
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        View brushView = ((FrameLayout) brush.findViewById(R.id.brush_container)).getChildAt(0);
        brushView.layout(0, 0, 400, 400);
        touch(brushView, MotionEvent.ACTION_DOWN, 20, 200);
        for (int x = 40; x < 400; x += 20) {
            touch(brushView, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(brushView, MotionEvent.ACTION_UP, 390, 200);
        brush.findViewById(R.id.btn_brush_apply).performClick();
        editor = openEditor(shadowOf(brush).getNextStartedActivity());

        // a text typed and added, then taken off by its delete handle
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

        // a text added again lands on the photo; save writes a new file with it
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hi");
        editor.findViewById(R.id.btn_text).performClick();
        assertEquals(1, items.getTextItemCount());
        Bitmap saved = save(editor);
        assertNotNull(saved);
        assertTrue(!file.getAbsolutePath().equals(editor.getSavedPath()));
        // the result screen opens on the new picture
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
        String savedPath = editor.getSavedPath();
        assertTrue(result.getExtras().keySet().stream()
                .anyMatch(key -> savedPath.equals(result.getExtras().get(key))));
        RecordResultDialogActivity screen = Robolectric.buildActivity(RecordResultDialogActivity.class, result).setup().get();
        assertEquals(screen.getString(com.welrolin.screenrecorder.R.string.screenshot_saved),
                ((android.widget.TextView) screen.findViewById(com.welrolin.screenrecorder.R.id.title_tv)).getText().toString());
        int corner = saved.getPixel(3, 3);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 40);
        int reds = 0;
        for (int x = 0; x < saved.getWidth(); x += 2) {
            int c = saved.getPixel(x, saved.getHeight() / 2);
            if (Color.red(c) > 200 && Color.blue(c) < 60) {
                reds++;
            }
        }
        assertTrue("red stroke pixels: " + reds, reds > 10);
        int whites = 0;
        for (int x = 0; x < saved.getWidth(); x += 2) {
            for (int y = 0; y < saved.getHeight(); y += 2) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) > 200) {
                    whites++;
                }
            }
        }
        assertTrue("white text pixels: " + whites, whites > 10);
    }

    @Test
    public void rotateTurnsThePhotoAQuarterClockwise() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas right = new Canvas(photo);
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turn.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditActivity editor = openEditor(new Intent(RuntimeEnvironment.getApplication(),
                ImageEditActivity.class).setData(android.net.Uri.fromFile(file)));
        editor.findViewById(R.id.btn_rotate90).performClick();
        waitFor(editor::isLoaded);
        // the blue left half is now on top, the green right half below
        Bitmap saved = save(editor);
        int top = saved.getPixel(saved.getWidth() / 2, 3);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3);
        assertTrue(Color.blue(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.green(bottom) > 200 && Color.blue(bottom) < 60);
    }
}
