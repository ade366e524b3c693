package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.filter.ISGPUFilter;
import com.jalralin.graphicproc.graphicsitems.DoodleItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.ImageBrushPresenter;
import unnamed.BrushView;

/**
 * The photo editor's brush screen. Opened by the edit screen with the photo ("filePath"), its crop
 * ("Key.Crop.Filter") and colour filter ("gpuFilter"), the photo list ("Key.File.Paths") and the
 * edited cell ("Key.Selected.Item.Index"). The photo is shown as edited so far; a finger draws
 * strokes over it, Undo takes back the last one. Done writes the photo with the strokes into a new
 * file and goes back to the edit screen with that file in the edited cell's place ("hasDoodle");
 * Cancel goes back with the list unchanged.
 */
public class ImageBrushActivity extends BaseActivity implements BrushView {
    private ImageBrushPresenter presenter;
    private Bitmap photo;
    private DoodleItem doodle;
    private StrokeView brushView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ImageBrushPresenter(this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        setContentView(R.layout.activity_image_brush);
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath != null) {
            // Asks for at most 2048 by 2048; the saved result keeps whatever size comes back.
            photo = ImageUtils.decodeSampledUri(this, 2048, 2048, Uri.parse(filePath));
        }
        ISCropFilter crop = getIntent().getParcelableExtra("Key.Crop.Filter");
        ISGPUFilter colour = getIntent().getParcelableExtra("gpuFilter");
        // Crop first, then colour, so the strokes go over the photo as it was edited. With no
        // photo both steps are skipped and the screen stays blank.
        if (photo != null && crop != null) {
            photo = crop.apply(this, photo);
        }
        if (photo != null && colour != null) {
            photo = colour.apply(this, photo);
        }
        doodle = new DoodleItem(this);
        brushView = new StrokeView(this);
        ((FrameLayout) findViewById(R.id.brush_container)).addView(brushView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view keeps no copy of the strokes, so it must redraw after an undo.
        findViewById(R.id.btn_brush_undo).setOnClickListener(v -> {
            doodle.undo();
            brushView.invalidate();
        });
        findViewById(R.id.btn_brush_apply).setOnClickListener(v -> returnToEditor(true));
        findViewById(R.id.btn_brush_cancel).setOnClickListener(v -> returnToEditor(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    DoodleItem getDoodle() {
        return doodle;
    }

    private void returnToEditor(boolean apply) {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("Key.File.Paths");
        int index = getIntent().getIntExtra("Key.Selected.Item.Index", -1);
        Intent intent = new Intent(this, ImageEditActivity.class);
        // Only Done with at least one stroke and a decoded photo writes a file; every other case
        // sends the list back unchanged.
        if (apply && doodle.canUndo() && photo != null) {
            String saved = saveWithStrokes();
            if (saved != null) {
                // An entry that arrived without a list starts one that holds the new file.
                if (paths == null) {
                    paths = new ArrayList<>();
                }
                // An index outside the list (-1 when the extra is missing) appends the file
                // instead of replacing a cell.
                if (index >= 0 && index < paths.size()) {
                    paths.set(index, saved);
                } else {
                    paths.add(saved);
                }
                // Set only when the file was written, so a failed save counts as no stroke below.
                intent.putExtra("hasDoodle", true);
            }
        }
        intent.putStringArrayListExtra("Key.File.Paths", paths);
        // Always sent, even as -1: its presence tells the edit screen to keep its items instead of
        // starting a new edit.
        intent.putExtra("Key.Selected.Item.Index", index);
        // With no stroke the photo is unchanged: the editor selects it again and keeps its shape,
        // as after the crop screen's Cancel.
        intent.putExtra("Key.From.Crop.Page", !intent.hasExtra("hasDoodle"));
        startActivity(intent);
        // The brush screen ends, so back on the edit screen does not return here.
        finish();
    }

    /**
     * The shown photo with the strokes drawn at its own size, as a PNG beside the app's cache;
     * null when it could not be written.
     */
    private String saveWithStrokes() {
        // A mutable ARGB copy, so the shown photo is untouched whether or not the save succeeds.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The doodle's layout size is the shown size set by getShownRect, while this bitmap is the
        // photo's own size.
        doodle.drawToBitmap(result);
        // The time in the name gives each Done a new file, so the file the list held before is not
        // overwritten.
        File file = new File(getCacheDir(), "brush_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Shows the photo fitted and centred, and the strokes over it. The strokes are kept in the
     * shown photo's own coordinates, so the doodle's layout is the shown photo's size.
     */
    class StrokeView extends View {
        private final RectF shown = new RectF();

        StrokeView(Context context) {
            super(context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        RectF getShownRect() {
            if (photo == null || getWidth() == 0 || getHeight() == 0) {
                shown.setEmpty();
            } else {
                // Fit inside the view and centre. A 2048 x 1536 photo in a 1080 x 1920 view gives
                // scale 0.527, 1080 x 810, shown at (0, 555, 1080, 1365).
                float scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
                float w = photo.getWidth() * scale;
                float h = photo.getHeight() * scale;
                shown.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            }
            // Set on every call, so after a resize the doodle's layout still equals the shown
            // size; an empty rect sets 0 x 0.
            doodle.setLayoutWidth(Math.round(shown.width()));
            doodle.setLayoutHeight(Math.round(shown.height()));
            return shown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF s = getShownRect();
            if (s.isEmpty()) {
                return;
            }
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), s, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(photo, m, null);
            // A new bitmap every frame at the shown size; each side is at least 1 because
            // createBitmap rejects a zero size.
            Bitmap strokes = Bitmap.createBitmap(Math.max(1, Math.round(s.width())), Math.max(1, Math.round(s.height())), Bitmap.Config.ARGB_8888);
            doodle.drawToBitmap(strokes);
            canvas.drawBitmap(strokes, s.left, s.top, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF s = getShownRect();
            // A second finger adds no points. The stroke stays open and continues when one finger
            // is left.
            if (s.isEmpty() || event.getPointerCount() > 1) {
                return false;
            }
            // Points are taken from the shown photo's corner, matching the strokes bitmap drawn at
            // s.left, s.top.
            float x = event.getX() - s.left;
            float y = event.getY() - s.top;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    doodle.startPath(x, y);
                    // The down point is added too, so a tap without moving still leaves a point.
                    doodle.addPoint(new PointF(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    doodle.addPoint(new PointF(x, y));
                    break;
                // Cancel and the other pointer events are ignored; a cancelled stroke keeps the
                // points it already had.
                default:
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
