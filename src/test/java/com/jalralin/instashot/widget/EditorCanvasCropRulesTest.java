/*
 * Tests the canvas crop geometry without a window. frameOf measures and lays out a
 * VideoCropFrameView at an exact pixel size, and drag feeds it a down, move and up sequence
 * straight through onTouchEvent. Frames are read as fractions of the view from 0 to 1, so pixel
 * results are divided by the view size. The last test reads the scale and translation entries of
 * the matrices ImageScaleMatrix builds for a 1000 by 500 size and images of other sizes.
 */
package com.jalralin.instashot.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.instashot.data.CropProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ImageSize;
import unnamed.RatioFormatter;

/** The crop and ratio arithmetic of the canvas panels: the crop frame and the image placing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorCanvasCropRulesTest {

    private static VideoCropFrameView frameOf(int width, int height) {
        VideoCropFrameView view = new VideoCropFrameView(RuntimeEnvironment.getApplication());
        // EXACTLY specs force the view to the given size, so getFrame and the drag coordinates
        // work against known dimensions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and are 10 ms apart; the trailing 0 is the meta
        // state. They bypass touch dispatch and go straight to onTouchEvent.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aRatioGivesTheLargestCentredFrameAndTheCropKeepsIt() {
        VideoCropFrameView view = frameOf(1080, 1920);
        view.setCropRatio(16 / 9f, 1080, 1920);
        RectF frame = view.getFrame();
        assertEquals(0f, frame.left, 1e-4);
        // Width is the limiting side: 1080 at 16:9 needs 607.5 px of height, which fits in 1920,
        // so the frame spans the full width.
        assertEquals(1f, frame.right, 1e-4);
        // 1080 wide at 16:9 is 607.5 high, centred in 1920.
        assertEquals(607.5f / 1920, frame.height(), 1e-4);
        assertEquals(0.5f, frame.centerY(), 1e-4);
        CropProperty crop = view.getCropProperty();
        // calculateRatio turns the fractional crop back into pixels: 1080 wide over (607.5 / 1920)
        // × 1920 high gives 1080 / 607.5 ≈ 1.778.
        assertEquals(16 / 9f, crop.calculateRatio(1080, 1920), 1e-3);
        assertEquals(16 / 9f, crop.getCropRatio(), 1e-6);
        assertEquals("16:9", RatioFormatter.format(crop.getCropRatio()));
    }

    @Test
    public void draggingAnEdgeKeepsTheRatioHeldAndAFreeFrameInBounds() {
        VideoCropFrameView view = frameOf(1000, 1000);
        view.setCropRatio(1f, 1000, 1000);
        // The right edge in by 400 px: the square shrinks to 0.6, still square.
        drag(view, 1000, 500, 600, 500);
        CropProperty held = view.getCropProperty();
        assertEquals(1f, held.calculateRatio(1000, 1000), 1e-3);
        assertEquals(0.6f, held.right - held.left, 1e-3);

        // -1 selects a free frame, the same value getCropRatio reports at the end of this test.
        view.setCropRatio(-1f, 1000, 1000);
        // The frame is reset to the whole view, so the free drags start from known edges.
        view.setFrame(new RectF(0, 0, 1, 1));
        // A free frame: the left edge cannot pass the right one less the least size, nor the view.
        drag(view, 0, 500, 2000, 500);
        assertEquals(1f - VideoCropFrameView.MIN_SIZE, view.getFrame().left, 1e-4);
        // Whatever this drag from x = 500 moves, the right edge must stay at 1, the view's border.
        drag(view, 500, 500, 900, 500);
        assertEquals(1f, view.getFrame().right, 1e-4);
        assertEquals(-1f, view.getCropProperty().getCropRatio(), 0);
    }

    @Test
    public void fitShrinksTheLooseSideAndCropGrowsTheTightOne() {
        ImageScaleMatrix placing = new ImageScaleMatrix(new ImageSize(1000, 500), new ImageSize(2000, 2000));
        float[] values = new float[9];
        Matrix fit = placing.createMatrix(ImageScaleType.FIT_CENTER);
        fit.getValues(values);
        // A square image in a 2:1 space: fit halves x and leaves y, so a 1000 by 500 box becomes
        // 500 by 500.
        assertEquals(0.5f, values[Matrix.MSCALE_X], 1e-5);
        assertEquals(1f, values[Matrix.MSCALE_Y], 1e-5);
        // Scaled about the centre: x = 250 maps to 500 - 0.5 * 250.
        assertEquals(250f, values[Matrix.MTRANS_X], 1e-3);

        placing.createMatrix(ImageScaleType.CENTER_CROP).getValues(values);
        // Crop keeps x and doubles y, so 1000 by 500 becomes 1000 by 1000, which covers the space.
        assertEquals(1f, values[Matrix.MSCALE_X], 1e-5);
        assertEquals(2f, values[Matrix.MSCALE_Y], 1e-5);

        // Inside: an image smaller than the view stays at its own size.
        new ImageScaleMatrix(new ImageSize(1000, 500), new ImageSize(500, 250))
                .createMatrix(ImageScaleType.START_INSIDE).getValues(values);
        // The 0.5 against the 1000 by 500 size is what keeps the 500 by 250 image at its own size.
        // A start placing adds no x offset where fit added 250.
        assertEquals(0.5f, values[Matrix.MSCALE_X], 1e-5);
        assertEquals(0f, values[Matrix.MTRANS_X], 1e-5);
    }
}
