/*
 * End-to-end tests of the photo editor: each opens ImageEditActivity on a generated photo, either
 * directly, through the edit tab's picker, or through the screenshots tab and gallery, then uses
 * the crop, brush, rotate, text and save tools. Tool taps go through tool, which advances the main
 * looper past the tap throttle and returns the activity that was started; each result is followed
 * by building that activity and reopening the editor from its returned intent. Saves pass through
 * save, which sets up mounted storage and a free-space answer, waits for the written path, and
 * decodes the file so pixel colours and aspect ratios can be checked.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.utils.ActionThrottle;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.welrolin.screenrecorder.activities.GalleryActivity;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.activities.StartLaunchTest;
import com.welrolin.screenrecorder.activities.RecordResultDialogActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.picker.MediaFileInfo;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.videoglitch.picker.PickerActivity;
import com.zenvafen.filepicker.StoreMediaPickerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Polls up to 300 times, 20 ms apart (about 6 s of real time), idling the main looper each
     * round so posted work runs; if the condition never holds, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the editor through setup and returns only once isLoaded reports true, so callers act
     * on a loaded photo.
     */
    private static ImageEditActivity openEditor(Intent intent) throws Exception {
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        waitFor(editor::isLoaded);
        return editor;
    }

    /** The menu takes one tap per throttle interval; the clock restarts with each test. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        // lastTimes is a private static map, so it is read with a null target after setAccessible;
        // clearing it drops taps recorded by earlier tests.
        Field lastTimes = ActionThrottle.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((Map<?, ?>) lastTimes.get(null)).clear();
    }

    private static Intent tool(ImageEditActivity editor, int id) {
        // Two seconds of looper time pass before each tap, so the previous tap is that much older;
        // the intent returned is whatever activity the tap started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        editor.findViewById(id).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    private static Bitmap save(ImageEditActivity editor) throws Exception {
        // A mounted card and a registered StatFs answer for the save folder let the save get past
        // the editor's storage checks; the wait ends once a saved path exists and the editor has
        // loaded again, and the written file is decoded for pixel checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPreferences.getImageSaveFolder(), 100000, 50000, 50000);
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_save);
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> editor.getSavedPath() != null && editor.isLoaded());
        try (FileInputStream in = new FileInputStream(editor.getSavedPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static File photo(File file, int width, int height, int left, int right) throws Exception {
        // Paints the whole bitmap left, then clips to x from width / 3 and paints right, so the
        // left third is one colour and the rest the other; for width 640 that is columns 0 to 212
        // and 213 to 639.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(left);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(width / 3, 0, width, height);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG for .jpg names, PNG otherwise, both at quality 100.
            photo.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File cached(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** The edit tab's Edit photo, the picker's only photo: the editor on it. */
    private static ImageEditActivity editPhoto(MainActivity main) throws Exception {
        // Taps the current page's edit-photo entry, builds the picker from the intent it started,
        // waits for its list to hold exactly one entry and picks it; the editor opens from the
        // picker's own started intent.
        main.getCurrentPage().getView().findViewById(com.welrolin.screenrecorder.R.id.edit_photo_rl).performClick();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        return openEditor(shadowOf(picker).getNextStartedActivity());
    }

    /** The device's pictures hold this one photo; the main screen shows its edit tab. */
    private static MainActivity editTabWith(File file) throws Exception {
        // A fresh single row in the fake image store, holding the file's absolute path, is
        // registered as the MediaStore provider before tab 3 is shown.
        StoreMediaPickerTest.FakeMediaStore.IMAGES.clear();
        StoreMediaPickerTest.FakeMediaStore.IMAGES.add(new Object[]{1L, file.getAbsolutePath(), 100L});
        Robolectric.setupContentProvider(StoreMediaPickerTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        return launch(3);
    }

    /** How far down the blue runs, a quarter in from the left, over the height. */
    /** The editor's Brush, a stroke across the middle, Done, and the editor's save of the result. */
    private static Bitmap brushAndSave(ImageEditActivity editor) throws Exception {
        // The stroke runs from x 150 to 250 at y 200 of a 400 by 400 brush view, and the save is
        // made in the editor reopened from Done's intent.
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class, tool(editor, R.id.btn_brush)).setup().get();
        View strokes = ((FrameLayout) brush.findViewById(R.id.brush_container)).getChildAt(0);
        strokes.layout(0, 0, 400, 400);
        touch(strokes, MotionEvent.ACTION_DOWN, 150, 200);
        touch(strokes, MotionEvent.ACTION_MOVE, 200, 200);
        touch(strokes, MotionEvent.ACTION_UP, 250, 200);
        brush.findViewById(R.id.btn_brush_apply).performClick();
        return save(openEditor(shadowOf(brush).getNextStartedActivity()));
    }

    private static float blueDown(Bitmap b) {
        // Walks down the column a quarter of the width in while blue stays above 200 and returns
        // the rows passed as a fraction; a 360 by 640 save whose top 213 rows are blue gives 213 /
        // 640, about 0.333.
        int y = 0;
        while (y < b.getHeight() && Color.blue(b.getPixel(b.getWidth() / 4, y)) > 200) {
            y++;
        }
        return (float) y / b.getHeight();
    }

    private static Bitmap shown(ImageEditActivity editor) {
        // Idles the looper first so pending layout and redraw work has run, then draws item_view
        // into a bitmap of its own size, giving what the editor shows.
        shadowOf(Looper.getMainLooper()).idle();
        View itemView = editor.findViewById(R.id.item_view);
        Bitmap b = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(b));
        return b;
    }

    /** Pixels near the bottom that are neither the photo's blue nor its green: a blurred fill showing. */
    private static int blurredAtFoot(Bitmap b) {
        // Samples one row at nine tenths of the height; pure blue or pure green differ by about
        // 255 between their blue and green channels, so only a pixel whose difference is under 200
        // counts as mixed.
        int mixed = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int c = b.getPixel(x, b.getHeight() * 9 / 10);
            mixed += Math.abs(Color.blue(c) - Color.green(c)) < 200 ? 1 : 0;
        }
        return mixed;
    }

    private static float ratio(Bitmap b) {
        // Width over height: 640 by 360 gives about 1.78 (16:9), and a quarter turn gives 0.5625
        // (9:16).
        return (float) b.getWidth() / b.getHeight();
    }

    /** Launcher, splash, then the main screen (a repeat launch: no guides) on the given tab. */
    private static MainActivity launch(int tab) throws Exception {
        // Storage read and write permissions are granted to the test application and to
        // ScreenRecorderApp's context, and one second of looper time passes after the tab is
        // chosen.
        Application app = RuntimeEnvironment.getApplication();
        for (Application a : new Application[]{app, (Application) ScreenRecorderApp.getAppContext()}) {
            shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        MainActivity main = StartLaunchTest.launch();
        main.selectTab(tab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Where the red stroke crosses the column a third in: its middle row over the height. */
    private static float strokeAt(Bitmap b) {
        // Scans the column a third in for strong red with low blue and green, keeps the first and
        // last such rows, and returns their midpoint over the height; a stroke over rows 120 to
        // 134 of 425 gives 127 / 425, about 0.3. It fails if no red is found.
        int first = -1;
        int last = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            int c = b.getPixel(b.getWidth() / 3, y);
            if (Color.red(c) > 200 && Color.blue(c) < 60 && Color.green(c) < 60) {
                if (first < 0) {
                    first = y;
                }
                last = y;
            }
        }
        assertTrue(first >= 0);
        return (first + last) / 2f / b.getHeight();
    }

    /**
     * Sends one single-pointer event at (x, y) and recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoIsCroppedBrushedGetsTextAndIsSavedThroughThePresenter() throws Exception {
        // A 200 by 200 photo painted blue in both parts, opened through ImageEditActivity.start
        // from a plain activity; the editor holds one grid item.
        AppContext.init(RuntimeEnvironment.getApplication());
        File file = photo(cached("edit.png"), 200, 200, Color.BLUE, Color.BLUE);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditActivity.start(app, file.getAbsolutePath());
        ImageEditActivity editor = openEditor(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ItemManager.getInstance(editor).getGridSize());

        // crop: the presenter hands the photo to the crop screen, whose Done comes back
        Intent toCrop = tool(editor, R.id.btn_crop);
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        // Rotate, then Done on the crop screen; the parcelled filter carried back must equal the
        // one the reopened editor's grid item holds.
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
        // Down at 20, moves every 20 px from 40 to 380, and up at 390, all on row 200 of the 400
        // by 400 brush view.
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
        // The text button adds a TextItem as the last item; a tap at its mapped centre selects it.
        editor.findViewById(R.id.btn_text).performClick();
        View itemView = editor.findViewById(R.id.item_view);
        TextItem text = (TextItem) items.getItems().get(items.getItems().size() - 1);
        touch(itemView, MotionEvent.ACTION_DOWN, text.getMappedCenterX(), text.getMappedCenterY());
        touch(itemView, MotionEvent.ACTION_UP, text.getMappedCenterX(), text.getMappedCenterY());
        assertEquals(text, items.getSelectedItem());
        // The item view is drawn into a throwaway bitmap before the handle point is read from
        // getMappedPoints.
        itemView.draw(new Canvas(Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] handle = text.getMappedPoints();
        // A touch down on the first mapped point removes the selected text, leaving no text items;
        // the button then adds one again.
        touch(itemView, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        assertEquals(0, items.getTextItemCount());
        ((EditText) editor.findViewById(R.id.edittext_input)).setText("Hi");
        editor.findViewById(R.id.btn_text).performClick();
        assertEquals(1, items.getTextItemCount());

        Bitmap saved = save(editor);
        assertNotNull(saved);
        // The corner stays blue; sampling every second pixel, strong red with low blue counts as
        // stroke and strong red with strong blue as text, and each needs more than 10 hits.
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
        // The save also starts the result dialog activity.
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void rotateTurnsThePhotoAQuarterClockwise() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A 200 by 100 photo whose left third is blue and the rest green, opened through the
        // intent's data Uri rather than extras.
        File file = photo(cached("turn.png"), 200, 100, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = openEditor(new Intent(RuntimeEnvironment.getApplication(),
                ImageEditActivity.class).setData(android.net.Uri.fromFile(file)));
        tool(editor, R.id.btn_rotate90);
        // the blue left half is now on top, the green right half below
        Bitmap saved = save(editor);
        // The saved shape is portrait; the pixel checks sample 3 px in from the top and bottom
        // edges at mid width.
        assertTrue(saved.getHeight() > saved.getWidth());
        int top = saved.getPixel(saved.getWidth() / 2, 3);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3);
        assertTrue(Color.blue(top) > 200 && Color.green(top) < 60);
        assertTrue(Color.green(bottom) > 200 && Color.blue(bottom) < 60);
    }

    @Test
    public void editTabOpensMyPhotoWhoseCropAndStrokeKeepTheirPlaceInTheSave() throws Exception {
        // A 300 by 500 portrait JPEG picked through the edit tab.
        File file = photo(cached("mine.jpg"), 300, 500, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = editPhoto(editTabWith(file));
        // the portrait photo sits whole in the middle of the preview
        View canvasView = editor.findViewById(R.id.item_view);
        View preview = editor.findViewById(R.id.middle_layout);
        // Equal side margins within 1 px, fully inside the preview vertically, and the item view
        // keeps the 0.6 width-to-height ratio.
        assertEquals(preview.getWidth() - canvasView.getRight(), canvasView.getLeft(), 1);
        assertTrue(canvasView.getTop() >= 0 && canvasView.getBottom() <= preview.getHeight());
        assertEquals(300f / 500f, (float) canvasView.getWidth() / canvasView.getHeight(), 0.02f);

        // crop: the top 15% dragged off, Done
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, tool(editor, R.id.btn_crop)).setup().get();
        View frame = ((FrameLayout) crop.findViewById(R.id.crop_container)).getChildAt(0);
        frame.layout(0, 0, 400, 400);
        RectF shown = new RectF(((ImageCropActivity.CropFrameView) frame).getShownRect());
        // A touch 2 px below the top edge grabs it; moving it down by 15% of the shown height cuts
        // 75 of the 500 rows, leaving 300 by 425.
        touch(frame, MotionEvent.ACTION_DOWN, shown.centerX(), shown.top + 2);
        touch(frame, MotionEvent.ACTION_MOVE, shown.centerX(), shown.top + shown.height() * 0.15f);
        touch(frame, MotionEvent.ACTION_UP, shown.centerX(), shown.top + shown.height() * 0.15f);
        crop.findViewById(R.id.btn_crop_apply).performClick();
        editor = openEditor(shadowOf(crop).getNextStartedActivity());
        // crop again, Cancel: the photo is still selected, so Brush opens at once
        crop = Robolectric.buildActivity(ImageCropActivity.class, tool(editor, R.id.btn_crop)).setup().get();
        // Cancel here must leave the earlier crop in place, as the saved ratio later shows.
        crop.findViewById(R.id.btn_crop_cancel).performClick();
        editor = openEditor(shadowOf(crop).getNextStartedActivity());
        Intent toBrush = tool(editor, R.id.btn_brush);
        assertEquals(ImageBrushActivity.class.getName(), toBrush.getComponent().getClassName());

        // a stroke at 30% of the cropped photo's height, short of both sides
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class, toBrush).setup().get();
        ImageBrushActivity.StrokeView strokes = (ImageBrushActivity.StrokeView) ((FrameLayout) brush.findViewById(R.id.brush_container)).getChildAt(0);
        strokes.layout(0, 0, 400, 400);
        shown = new RectF(strokes.getShownRect());
        // A row at 30% of the shown, already cropped photo; the stroke starts 30 px in from the
        // left, so the far left of that row stays the photo's blue.
        float y = shown.top + shown.height() * 0.3f;
        touch(strokes, MotionEvent.ACTION_DOWN, shown.left + 30, y);
        for (float x = shown.left + 50; x < shown.right - 30; x += 20) {
            touch(strokes, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(strokes, MotionEvent.ACTION_UP, shown.right - 30, y);
        brush.findViewById(R.id.btn_brush_apply).performClick();
        editor = openEditor(shadowOf(brush).getNextStartedActivity());

        // the save keeps the cropped frame, and the stroke where it was drawn
        Bitmap saved = save(editor);
        // 300 / 425 is about 0.706; strokeAt must find the stroke at 0.3 of the saved height,
        // within 0.015.
        assertEquals(300f / 425f, (float) saved.getWidth() / saved.getHeight(), 0.02f);
        assertEquals(0.3f, strokeAt(saved), 0.015f);
        int left = saved.getPixel(2, Math.round(saved.getHeight() * 0.3f));
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
    }

    @Test
    public void aShotOfTheScreenshotsTabIsEditedFromItsEditButton() throws Exception {
        // A 640 by 360 screenshot file in the capture directory, listed in tab 1.
        File dir = new File(StorageUtils.getImageCaptureDir());
        assertTrue(dir.isDirectory() || dir.mkdirs());
        photo(new File(dir, "Screenshot_20260101.png"), 640, 360, Color.BLUE, Color.GREEN);
        MainActivity main = launch(1);
        RecyclerView shots = main.getCurrentPage().getView().findViewById(com.welrolin.screenrecorder.R.id.recycler_view);
        waitFor(() -> shots.getChildCount() > 0);
        // Only rows tagged with a MediaFileInfo are shot entries; clicking one starts the gallery.
        for (int i = 0; i < shots.getChildCount(); i++) {
            if (shots.getChildAt(i).getTag() instanceof MediaFileInfo) {
                shots.getChildAt(i).performClick();
            }
        }
        Intent toGallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        gallery.findViewById(com.welrolin.screenrecorder.R.id.gallery_edit).performClick();
        Bitmap saved = save(openEditor(shadowOf(gallery).getNextStartedActivity()));
        // 16:9 is kept, with blue at top left, green at top right, and fewer than 8 mixed pixels
        // in the foot row, so almost no blurred fill shows.
        assertEquals(16f / 9f, (float) saved.getWidth() / saved.getHeight(), 0.01f);
        assertTrue(Color.blue(saved.getPixel(3, 3)) > 200);
        assertTrue(Color.green(saved.getPixel(saved.getWidth() - 3, 3)) > 200);
        assertTrue(blurredAtFoot(saved) < 8);
    }

    /**
     * One editor, saved twice with a Rotate between (the result screen opened over it each time),
     * after a save the card refused: each save keeps the photo's shape, and so does the next editor.
     */
    @Test
    public void twoSavesInOneEditorKeepThePhotosShape() throws Exception {
        File file = photo(cached("wide.png"), 640, 360, Color.BLUE, Color.GREEN);
        MainActivity main = editTabWith(file);
        ImageEditActivity editor = editPhoto(main);
        // With storage removed, the save stops at a toast; the editor stays usable for the Rotate
        // and saves that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_save);
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(editor.getString(R.string.sd_card_not_mounted_hint), ShadowToast.getTextOfLatestToast());
        tool(editor, R.id.btn_rotate90);
        // One quarter turn: 360 by 640, ratio 0.5625.
        assertEquals(9f / 16f, ratio(save(editor)), 0.01f);
        // back from the result: Rotate turns the photo at once (the blue third to the right), and it shows
        tool(editor, R.id.btn_rotate90);
        // After a second turn the half-turned photo shows at 16:9, with the blue third at the
        // right and green at the left of the middle row.
        Bitmap screen = shown(editor);
        assertEquals(16f / 9f, ratio(screen), 0.02f);
        assertTrue(Color.blue(screen.getPixel(screen.getWidth() - 3, screen.getHeight() / 2)) > 200);
        assertTrue(Color.green(screen.getPixel(3, screen.getHeight() / 2)) > 200);
        Bitmap second = save(editor);
        assertEquals(16f / 9f, ratio(second), 0.01f);
        assertTrue(Color.blue(second.getPixel(second.getWidth() - 3, 3)) > 200);
        // A new editor from the same main screen's picker also saves at 16:9.
        assertEquals(16f / 9f, ratio(save(editPhoto(main))), 0.01f);
    }

    /** Rotate, Brush a stroke, Done: the save keeps the quarter turn (the blue left third on top). */
    @Test
    public void brushAfterARotationKeepsThePhotoAsTurned() throws Exception {
        // Corner pixels 3 px in are enough, since a clockwise turn of this photo puts blue along
        // its whole top third and green below.
        File file = photo(cached("turned.png"), 640, 360, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = editPhoto(editTabWith(file));
        tool(editor, R.id.btn_rotate90);
        Bitmap saved = brushAndSave(editor);
        assertEquals(9f / 16f, ratio(saved), 0.01f);
        assertTrue(Color.blue(saved.getPixel(3, 3)) > 200);
        assertTrue(Color.green(saved.getPixel(3, saved.getHeight() - 3)) > 200);
    }

    /** Crop to the left half, Done, Rotate, Brush a stroke, Done: the save is that half turned (the blue on top). */
    @Test
    public void brushAfterACropAndARotationKeepsTheCroppedPartAsTurned() throws Exception {
        // The right edge, dragged from 2 px inside to the shown centre, keeps the left half, 320
        // by 360.
        File file = photo(cached("half.png"), 640, 360, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = editPhoto(editTabWith(file));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, tool(editor, R.id.btn_crop)).setup().get();
        View frame = ((FrameLayout) crop.findViewById(R.id.crop_container)).getChildAt(0);
        frame.layout(0, 0, 400, 400);
        RectF shown = new RectF(((ImageCropActivity.CropFrameView) frame).getShownRect());
        touch(frame, MotionEvent.ACTION_DOWN, shown.right - 2, shown.centerY());
        touch(frame, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY());
        touch(frame, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY());
        crop.findViewById(R.id.btn_crop_apply).performClick();
        editor = openEditor(shadowOf(crop).getNextStartedActivity());
        tool(editor, R.id.btn_rotate90);
        Bitmap saved = brushAndSave(editor);
        // the 320x360 half turned is 360x320; its blue two thirds are the top two thirds
        assertEquals(360f / 320f, ratio(saved), 0.02f);
        // blueDown gives 213 / 320, about 0.666, because columns 0 to 212 of the half are blue and
        // become the top rows.
        assertEquals(0.667f, blueDown(saved), 0.02f);
        assertTrue(Color.green(saved.getPixel(3, saved.getHeight() - 3)) > 200);
    }

    /** Brush, Cancel with no stroke: the photo is still selected (Crop opens at once) and the save keeps its shape. */
    @Test
    public void brushCancelKeepsThePhotoSelectedAndItsShape() throws Exception {
        // Two seconds of looper time, and a check that the brush button lies inside the window,
        // come before it is tapped.
        File file = photo(cached("cancel.png"), 640, 360, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = editPhoto(editTabWith(file));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_brush);
        ImageBrushActivity brush = Robolectric.buildActivity(ImageBrushActivity.class, tool(editor, R.id.btn_brush)).setup().get();
        StartLaunchTest.assertInsideWindow(brush.getWindow().getDecorView(), R.id.btn_brush_cancel);
        brush.findViewById(R.id.btn_brush_cancel).performClick();
        editor = openEditor(shadowOf(brush).getNextStartedActivity());
        // Both Crop and Save must be reachable in the reopened editor; the save keeps 16:9, and
        // Crop still starts ImageCropActivity at once.
        StartLaunchTest.assertInsideWindow(editor.getWindow().getDecorView(), R.id.btn_crop, R.id.btn_save);
        assertEquals(16f / 9f, ratio(save(editor)), 0.01f);
        Intent toCrop = tool(editor, R.id.btn_crop);
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());
    }

    /** Rotate, crop Done, crop again and Cancel: the photo stays as the rotation showed it. */
    @Test
    public void cropCancelAfterARotationKeepsThePhotoAsTurned() throws Exception {
        // Rotate, then crop Done with the frame untouched, then crop Cancel; before and after, the
        // blue top third of the shown photo is 213 / 640 of its height.
        File file = photo(cached("third.png"), 640, 360, Color.BLUE, Color.GREEN);
        ImageEditActivity editor = editPhoto(editTabWith(file));
        tool(editor, R.id.btn_rotate90);
        // the blue left third is the top third, the whole photo in view
        assertEquals(0.333f, blueDown(shown(editor)), 0.02f);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, tool(editor, R.id.btn_crop)).setup().get();
        crop.findViewById(R.id.btn_crop_apply).performClick();
        editor = openEditor(shadowOf(crop).getNextStartedActivity());
        crop = Robolectric.buildActivity(ImageCropActivity.class, tool(editor, R.id.btn_crop)).setup().get();
        crop.findViewById(R.id.btn_crop_cancel).performClick();
        editor = openEditor(shadowOf(crop).getNextStartedActivity());
        assertEquals(0.333f, blueDown(shown(editor)), 0.02f);
        // The save matches the screen: 9:16 with the same blue fraction.
        Bitmap saved = save(editor);
        assertEquals(9f / 16f, ratio(saved), 0.01f);
        assertEquals(0.333f, blueDown(saved), 0.02f);
    }
}
