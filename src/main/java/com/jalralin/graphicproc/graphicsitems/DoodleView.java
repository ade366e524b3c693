/*
 * View that draws the doodle item held by the ItemManager singleton, keeps that item's layout size
 * equal to its own size, and passes touch events to a TouchHandler. The item's layout size, set
 * here, is what its bounds and its bitmap export scale are measured against.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.Logger;

import unnamed.TouchHandler;

public class DoodleView extends View {

    private ItemManager doodleManager;
    private TouchHandler touchHandler;

    public DoodleView(Context context) {
        super(context);
        initView(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Rendering of this view is forced into a software layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        touchHandler = new TouchHandler(this);
        // The application context is passed so the singleton does not hold on to an activity.
        doodleManager = ItemManager.getInstance(context.getApplicationContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != canvas) {
            canvas.drawColor(Color.TRANSPARENT);
            //绘制涂鸦
            if (null != doodleManager.getDoodleItem()) {
                doodleManager.getDoodleItem().draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("DoodleView", "surfaceChanged width = " + w + ", height = " + h);
        //更新涂鸦的宽高
        DoodleItem doodleItem = doodleManager.getDoodleItem();
        if (null != doodleItem) {
            doodleItem.setLayoutWidth(w);
            doodleItem.setLayoutHeight(h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch handler sees each event first; the default View handling runs only when the
        // handler does not consume the event.
        return touchHandler.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
