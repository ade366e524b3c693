/*
 * Feeds hand-built MotionEvents to ItemGestureDetector and records what reaches its listeners. A
 * one-finger move becomes a drag; a two-finger move becomes a scale about the fingers' midpoint
 * plus a rotation reported through RotationGestureDetector. The three lists are filled by the
 * listener callbacks and read by the assertions. JUnit builds a new test instance for each test,
 * so each test starts with empty lists and a fresh detector.
 */
package com.jalralin.graphicproc.gestures;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphicsGestureTest {

    private final List<float[]> drags = new ArrayList<>();
    private final List<float[]> scales = new ArrayList<>();
    private final List<Float> turns = new ArrayList<>();

    /**
     * Drags and scales arrive through the first listener and turns through the second; onFling
     * records nothing because no test checks it.
     */
    private final ItemGestureDetector detector = new ItemGestureDetector(new OnItemGestureListener() {
        @Override
        public void onDrag(MotionEvent event, float dx, float dy) {
            drags.add(new float[]{dx, dy});
        }

        @Override
        public void onScale(MotionEvent event, float ds, float fx, float fy) {
            scales.add(new float[]{ds, fx, fy});
        }

        @Override
        public void onFling(MotionEvent event, float ds, float fx, float fy, float amount) {
        }
    }, new RotationGestureDetector.SimpleOnRotationGestureListener() {
        @Override
        public boolean onRotate(RotationGestureDetector d) {
            turns.add(d.getRotationDelta());
            return true;
        }
    });

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 at the given positions, x and y
     * precision 1 and every other field 0. For a POINTER_DOWN the caller must already have encoded
     * the pointer index in the action.
     */
    private static MotionEvent two(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsTwoFingersPinchAndTurn() {
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 90, 0));
        assertEquals(30f, drags.get(0)[0], 0f);
        assertEquals(-10f, drags.get(0)[1], 0f);

        // Pointer index 1 goes down, with the two fingers 100 px apart on a horizontal line.
        detector.onTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // fingers twice as far apart, line turned from 0 to 90 degrees (clockwise on screen)
        detector.onTouchEvent(two(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        // The distance between the fingers grows from 100 to 200, so the scale factor is 2. The
        // focus is the new midpoint: ((100+100)/2, (100+300)/2) = (100, 200).
        assertEquals(2f, scales.get(0)[0], 0.001f);
        assertEquals(100f, scales.get(0)[1], 0.001f);
        assertEquals(200f, scales.get(0)[2], 0.001f);
        assertEquals(90f, turns.get(0), 0.001f);
        // The two-finger move must not add a second drag.
        assertEquals(1, drags.size());
    }

    @Test
    public void turnAcrossTheHalfCircleTakesTheShortWay() {
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // angle 170 degrees, then -170: a 20 degree turn, not 340
        detector.onTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 0, (float) Math.cos(Math.toRadians(170)) * 100, (float) Math.sin(Math.toRadians(170)) * 100));
        detector.onTouchEvent(two(MotionEvent.ACTION_MOVE,
                0, 0, (float) Math.cos(Math.toRadians(-170)) * 100, (float) Math.sin(Math.toRadians(-170)) * 100));
        // The raw difference is −170 − 170 = −340 degrees; wrapping by 360 gives the expected 20.
        assertEquals(20f, turns.get(0), 0.01f);
    }
}
