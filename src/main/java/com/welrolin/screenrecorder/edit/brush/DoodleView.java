/*
 * A view drawn in software that shows the active BrushLayer from BrushRegistry. Every constructor
 * creates a BrushTouchHandler, and the view forwards touches to it. Touches are ignored until
 * setCanDraw(true), and the BrushListener can veto redraws. That listener is also handed to the
 * touch handler so it learns when a stroke ends. Size changes are pushed to the active layer,
 * whose width and height drive its bounds and its bitmap export scale.
 */
package com.welrolin.screenrecorder.edit.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrolin.screenrecorder.edit.BrushRegistry;

public class DoodleView extends View {
    private BrushTouchHandler brushHandler;
    private BrushListener brushListener;
    private boolean canDraw;


    /**
     * The listener is kept here as well so onDraw can consult it, while the handler's copy is used
     * for stroke-end callbacks.
     */
    public void setOnHandleBrushListener(BrushListener onTouchListener) {
        this.brushListener = onTouchListener;
        if (brushHandler != null) {
            brushHandler.setListener(onTouchListener);
        }
    }
    public void setCanDraw(boolean b) {
        this.canDraw = b;
    }


    public DoodleView(Context context) {
        super(context);
        initView();
    }

    public DoodleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public DoodleView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The handler keeps this view so it can invalidate it after each single-pointer event.
        this.brushHandler = new BrushTouchHandler(this);
    }
    public void setSupportChangeShapeBrush(boolean changeShape) {
        if (brushHandler != null) {
            brushHandler.setChangeShape(changeShape);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (brushListener != null && brushListener.shouldSkipDraw()) {
            return;
        }
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT);
            BrushLayer brushLayer = BrushRegistry.getActiveBrush();
            if (brushLayer != null) {
                brushLayer.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Log.e("DoodleView", "surfaceChanged width = " + width + ", height = " + height);
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer != null) {
            // Only the layer that is active at the time of the resize receives the new size.
            brushLayer.setWidth(width);
            brushLayer.setHeight(height);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false when drawing is off leaves the event unconsumed, so the parent can
        // handle it.
        if (!this.canDraw) {
            return false;
        }
        if (this.brushHandler.handleTouch(motionEvent)) {
            return true;
        }
        // Reached when the handler declines the event, so the default View handling applies.
        return super.onTouchEvent(motionEvent);
    }
}
