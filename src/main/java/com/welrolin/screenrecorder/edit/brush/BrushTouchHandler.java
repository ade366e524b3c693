/*
 * Turns single-finger touches on a DoodleView into strokes on the active BrushLayer. A down event
 * starts a path, a move extends it, and an up event adds the final point and notifies the
 * BrushListener; every single-pointer event then invalidates the view. Freehand mode is used
 * unless shape changing is on and the layer is not in multiply mode. In that case the shape type
 * comes from the saved CurrentBrushShape preference. Touches with more pointers go to a gesture
 * detector whose callbacks here do nothing.
 */
package com.welrolin.screenrecorder.edit.brush;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.BrushRegistry;
import com.welrolin.screenrecorder.edit.ToolManager;
import com.welrolin.screenrecorder.edit.gestures.GestureDetectorFactory;
import com.welrolin.screenrecorder.edit.gestures.BaseGestureDetector;
import com.welrolin.screenrecorder.edit.gestures.GestureListener;
import com.welrolin.screenrecorder.edit.gestures.MultiTouchGestureDetector;
import com.welrolin.screenrecorder.utils.PrefsUtils;

public class BrushTouchHandler implements GestureListener {
    private boolean changeShape;
    private int color = Color.RED;

    /**
     * Receives multi-pointer events; this class serves as its gesture listener.
     */
    private MultiTouchGestureDetector gestureDetector;
    public boolean enabled = true;
    private BrushListener listener;
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float strokeWidth = 12.0f;

    private DoodleView doodleView;

    public BrushTouchHandler(DoodleView doodleView) {
        this.doodleView = doodleView;
        this.gestureDetector = GestureDetectorFactory.create(doodleView.getContext(), this, new DefaultGestureListener());
    }

    public void setChangeShape(boolean changeShape) {
        this.changeShape = changeShape;
    }

    public void setListener(BrushListener brushListener) {
        this.listener = brushListener;
    }

    /**
     * Returns false, leaving the event unhandled, when the previous tool is not a brush or no
     * brush layer is active. Otherwise it consumes every event, multi-finger ones included.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        if (!BrushRegistry.isBrush(ToolManager.getInstance().getPreviousTool())) {
            return false;
        }
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer == null) {
            return false;
        }
        if (motionEvent.getPointerCount() == 1) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            int action = motionEvent.getAction();
            // Other actions still trigger a redraw.
            if (action == MotionEvent.ACTION_DOWN) {
                onTouchDown(brushLayer, x, y);
            } else if (action == MotionEvent.ACTION_UP) {
                onTouchUp(brushLayer, x, y);
                BrushListener brushListener = this.listener;
                if (brushListener != null) {
                    brushListener.onBrushFinished();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                onTouchMove(brushLayer, x, y);
            }
            this.doodleView.invalidate();
        } else {
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        return true;
    }

    /**
     * The mode test here matches the ones in onTouchMove and onTouchUp, so each stroke receives
     * points through a single method. The shape type defaults to 0 when the preference is unset.
     */
    private void onTouchDown(BrushLayer brushLayer, float x, float y) {
        if (!this.changeShape || brushLayer.isMultiply()) {
            brushLayer.startPath(x, y);
            brushLayer.addPoint(new PointF(x, y));
            return;
        }
        brushLayer.startShapePath(x, y, PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt("CurrentBrushShape", 0));
        brushLayer.updatePoint(new PointF(x, y));
    }

    private void onTouchMove(BrushLayer brushLayer, float x, float y) {
        // Any move marks the registry editable; a tap with no movement leaves it unchanged.
        BrushRegistry.setEditable(true);
        if (!this.changeShape || brushLayer.isMultiply()) {
            brushLayer.addPoint(new PointF(x, y));
        } else {
            brushLayer.updatePoint(new PointF(x, y));
        }
    }

    /**
     * Adds the lift point only to a path that already has points, choosing freehand or shape by
     * the same test as the down event.
     */
    private void onTouchUp(BrushLayer brushLayer, float x, float y) {
        DoodlePath lastPath = brushLayer.getLastPath();
        if (lastPath != null && lastPath.getPointCount() > 0) {
            if (!this.changeShape || brushLayer.isMultiply()) {
                lastPath.addFreehandPoint(new PointF(x, y));
            } else {
                lastPath.addShapePoint(new PointF(x, y));
            }
        }
    }

    /**
     * Rotation, scale and scroll gestures are received but have no effect.
     */
    @Override
    public void onRotateGesture(MotionEvent e, float fx, float fy, float fDeltaAngle, float fDeltaScale) {

    }

    @Override
    public void onScaleGesture(MotionEvent e, float fx, float fy, float fDeltaScale) {

    }

    @Override
    public void onScrollGesture(MotionEvent e, float dx, float dy) {

    }

    /**
     * Empty subclass passed to the factory as the detector's default listener, so it keeps the
     * base class behavior.
     */
    private class DefaultGestureListener extends BaseGestureDetector.SimpleGestureListener {
    }


}
