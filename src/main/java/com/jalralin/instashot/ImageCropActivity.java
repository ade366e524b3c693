/*
 * Shows a photo with its colour filter applied, turned by the incoming crop's matrix, inside a
 * CropFrameView whose frame is kept in fractions of that turned bitmap. Rotate adds a quarter turn
 * to cropFilter's matrix and rebuilds the shown bitmap, which also resets the frame to the whole
 * photo. Done writes the frame into cropFilter as a fractional rect plus a pixel aspect ratio,
 * then starts a new edit screen with the path list, the cell index and the filter. Cancel starts
 * the edit screen without a filter. The presenter is only handed the intent and the lifecycle
 * calls.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.graphicproc.filter.ISCropFilter;
import com.jalralin.graphicproc.filter.ISGPUFilter;

import java.util.ArrayList;

import unnamed.ImageCropPresenter;
import unnamed.CropView;

/**
 * The photo editor's crop screen. Opened by the edit screen with the photo ("filePath"), the
 * photo list ("Key.File.Paths"), the edited cell ("Key.Selected.Item.Index"), its crop so far
 * ("Key.Crop.Filter") and colour filter ("gpuFilter"). The photo is shown in its colours, turned
 * as that crop turns it, with a frame whose edges
 * and corners are dragged (or which is moved from inside); Rotate turns the photo a quarter to the
 * right and resets the frame. Done goes back to the edit screen with the new crop; Cancel goes back
 * without one.
 */
public class ImageCropActivity extends BaseActivity implements CropView {
    private ImageCropPresenter presenter;
    /**
     * Holds the turn (matrix) carried in plus every Rotate; the crop rect and ratio are written
     * into it only by getCropFilter.
     */
    private ISCropFilter cropFilter;
    /**
     * The decoded photo with its colour filter applied but not turned; it stays null when no
     * "filePath" extra was given, and then showPhoto draws nothing.
     */
    private Bitmap source;
    private CropFrameView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ImageCropPresenter(this);
        presenter.onCreate(getIntent(), getIntent().getExtras(), savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // Only the incoming matrix is copied, so an earlier crop rect is not restored; the frame
        // always opens over the whole turned photo.
        ISCropFilter given = getIntent().getParcelableExtra("Key.Crop.Filter");
        cropFilter = new ISCropFilter();
        if (given != null) {
            cropFilter.setMatrix(given.getMatrix());
        }
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath != null) {
            source = ImageUtils.decodeSampledUri(this, 1080, 1080, Uri.parse(filePath));
        }
        ISGPUFilter colour = getIntent().getParcelableExtra("gpuFilter");
        // The colour filter is applied once here, so each later showPhoto turns the already
        // coloured bitmap.
        if (source != null && colour != null) {
            source = colour.apply(this, source);
        }
        // The view must exist before showPhoto, which hands it the bitmap.
        cropView = new CropFrameView(this);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        showPhoto();
        findViewById(R.id.btn_crop_rotate).setOnClickListener(v -> {
            // Turns accumulate on the matrix. Because showPhoto goes through setPhoto, a frame
            // drawn before rotating is thrown away.
            cropFilter.rotate(90);
            showPhoto();
        });
        findViewById(R.id.btn_crop_apply).setOnClickListener(v -> returnToEditor(true));
        findViewById(R.id.btn_crop_cancel).setOnClickListener(v -> returnToEditor(false));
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

    private void showPhoto() {
        if (source == null) {
            return;
        }
        // The shown bitmap comes from a separate filter that carries only cropFilter's matrix, so
        // the preview is built from the turn alone.
        ISCropFilter turn = new ISCropFilter();
        turn.setMatrix(cropFilter.getMatrix());
        cropView.setPhoto(turn.apply(this, source));
    }

    /**
     * The crop in fractions of the turned photo, as the frame stands now.
     */
    ISCropFilter getCropFilter() {
        // getFrame returns a copy, so the view's own frame is not touched here.
        RectF frame = cropView.getFrame();
        // Stored as left, top, width, height in fractions; for example, a frame from (0.1, 0.2) to
        // (0.6, 0.7) is stored as 0.1, 0.2, 0.5, 0.5.
        cropFilter.setCropRect(frame.left, frame.top, frame.width(), frame.height());
        Bitmap photo = cropView.getPhoto();
        if (photo != null && frame.height() > 0) {
            // The ratio is in pixels, not fractions: a 0.5 by 0.5 frame on a 1080x720 turned photo
            // gives 540 / 360 = 1.5.
            cropFilter.setCropRatio(frame.width() * photo.getWidth() / (frame.height() * photo.getHeight()));
        }
        return cropFilter;
    }

    private void returnToEditor(boolean apply) {
        Intent intent = new Intent(this, ImageEditActivity.class);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("Key.File.Paths");
        intent.putStringArrayListExtra("Key.File.Paths", paths);
        // The index is always put, as -1 when it was missing. The edit screen's hasExtra check
        // therefore sees it on both Done and Cancel and keeps its items.
        intent.putExtra("Key.Selected.Item.Index", getIntent().getIntExtra("Key.Selected.Item.Index", -1));
        intent.putExtra("Key.From.Crop.Page", true);
        if (apply) {
            intent.putExtra("Key.Crop.Filter", getCropFilter());
        }
        startActivity(intent);
        // Finishing keeps this screen from staying under the new edit screen.
        finish();
    }

    /**
     * Shows the photo fitted into the view and the frame over it. The frame is kept in fractions
     * (0..1) of the photo, at least MIN_SIZE wide and high.
     */
    static class CropFrameView extends View {
        /**
         * Measured in frame units, so it is a tenth of the photo's width and a tenth of its
         * height.
         */
        static final float MIN_SIZE = 0.1f;
        /**
         * The edge flags are bits, so a corner drag combines two of them, for example LEFT | TOP =
         * 3. MOVE is only ever used on its own.
         */
        private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

        private final RectF frame = new RectF(0, 0, 1, 1);
        /**
         * getShownRect reuses and returns this one object, so its result changes on the next call
         * and must not be kept.
         */
        private final RectF shown = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        /**
         * A touch counts as grabbing an edge within 24 dp of it.
         */
        private final float touchSlop;
        private Bitmap photo;
        /**
         * Set by pickEdges on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL.
         */
        private int dragging = NONE;
        private float lastX;
        private float lastY;

        CropFrameView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            // A translucent black (ARGB) that dims the part of the photo outside the frame.
            shadePaint.setColor(0x99000000);
            touchSlop = 24 * context.getResources().getDisplayMetrics().density;
        }

        void setPhoto(Bitmap photo) {
            this.photo = photo;
            // Every new photo, including each rotation, starts with the frame covering all of it.
            frame.set(0, 0, 1, 1);
            invalidate();
        }

        Bitmap getPhoto() {
            return photo;
        }

        RectF getFrame() {
            return new RectF(frame);
        }

        /**
         * Where the photo is drawn: fitted into the view and centred.
         */
        RectF getShownRect() {
            if (photo == null || getWidth() == 0 || getHeight() == 0) {
                shown.setEmpty();
            } else {
                // Fit-centre example: a 1080x1500 view and a 2000x1000 photo give scale min(0.54,
                // 1.5) = 0.54, so the photo is drawn 1080x540 with its top at (1500 - 540) / 2 =
                // 480.
                float scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
                float w = photo.getWidth() * scale;
                float h = photo.getHeight() * scale;
                shown.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            }
            return shown;
        }

        private RectF frameOnScreen() {
            RectF s = getShownRect();
            return new RectF(s.left + frame.left * s.width(), s.top + frame.top * s.height(),
                    s.left + frame.right * s.width(), s.top + frame.bottom * s.height());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (photo == null) {
                return;
            }
            RectF s = getShownRect();
            Matrix m = new Matrix();
            // shown has the bitmap's aspect, so FILL scales without distorting.
            m.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), s, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(photo, m, null);
            RectF f = frameOnScreen();
            // The top and bottom bands span the whole photo width. The left and right bands only
            // span from the frame's top to its bottom, so the four never overlap.
            canvas.drawRect(s.left, s.top, s.right, f.top, shadePaint);
            canvas.drawRect(s.left, f.bottom, s.right, s.bottom, shadePaint);
            canvas.drawRect(s.left, f.top, f.left, f.bottom, shadePaint);
            canvas.drawRect(f.right, f.top, s.right, f.bottom, shadePaint);
            canvas.drawRect(f, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF s = getShownRect();
            // With no photo or no size yet, the touch is not consumed.
            if (s.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = pickEdges(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    // Returning false on ACTION_DOWN means Android sends this view no more events
                    // of the gesture.
                    return dragging != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (dragging != NONE) {
                        // Pixel deltas become photo fractions; for example, 54 px on a 540 px wide
                        // shown rect moves the frame by 0.1.
                        drag((event.getX() - lastX) / s.width(), (event.getY() - lastY) / s.height());
                        // lastX and lastY move with each event, so deltas are incremental. A delta
                        // cut off by drag's clamps is lost, and the finger can drift away from the
                        // edge.
                        lastX = event.getX();
                        lastY = event.getY();
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = NONE;
                    return true;
            }
            return false;
        }

        /**
         * The edges within touchSlop of the touch; inside the frame but near no edge moves it.
         */
        private int pickEdges(float x, float y) {
            RectF f = frameOnScreen();
            // A touch farther than touchSlop outside the frame on any side grabs nothing.
            if (x < f.left - touchSlop || x > f.right + touchSlop || y < f.top - touchSlop || y > f.bottom + touchSlop) {
                return NONE;
            }
            int edges = NONE;
            // Because of the else-if, when a frame is narrower than two slops and both edges are
            // in reach, LEFT wins over RIGHT. The same holds for TOP over BOTTOM.
            if (Math.abs(x - f.left) <= touchSlop) {
                edges |= LEFT;
            } else if (Math.abs(x - f.right) <= touchSlop) {
                edges |= RIGHT;
            }
            if (Math.abs(y - f.top) <= touchSlop) {
                edges |= TOP;
            } else if (Math.abs(y - f.bottom) <= touchSlop) {
                edges |= BOTTOM;
            }
            // Inside the slop-widened rect, being near no edge means the touch is at least
            // touchSlop inside the frame, so only then does it move.
            return edges == NONE ? MOVE : edges;
        }

        private void drag(float dx, float dy) {
            if (dragging == MOVE) {
                // The shift is clamped so the whole frame stays in 0..1; for example, left 0.05
                // with dx -0.1 moves only -0.05.
                dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
                frame.offset(dx, dy);
                return;
            }
            if ((dragging & LEFT) != 0) {
                // Left stays between 0 and right - MIN_SIZE; for example, with right 0.5, a left
                // dragged to 0.45 stops at 0.4.
                frame.left = Math.max(0, Math.min(frame.right - MIN_SIZE, frame.left + dx));
            }
            if ((dragging & RIGHT) != 0) {
                frame.right = Math.min(1, Math.max(frame.left + MIN_SIZE, frame.right + dx));
            }
            if ((dragging & TOP) != 0) {
                frame.top = Math.max(0, Math.min(frame.bottom - MIN_SIZE, frame.top + dy));
            }
            if ((dragging & BOTTOM) != 0) {
                frame.bottom = Math.min(1, Math.max(frame.top + MIN_SIZE, frame.bottom + dy));
            }
        }
    }
}
