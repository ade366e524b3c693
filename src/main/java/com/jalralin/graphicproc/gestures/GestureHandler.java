package com.jalralin.graphicproc.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Feeds touches to an ItemGestureDetector and hands drags, moves and pinches to a GestureCallback.
 */
public class GestureHandler implements OnItemGestureListener {

    private final GestureCallback callback;
    private final ItemGestureDetector detector;
    private final Context context;

    public GestureHandler(Context context, GestureCallback callback) {
        this.context = context;
        this.callback = callback;
        this.detector = new ItemGestureDetector(this, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public void onDrag(MotionEvent event, float distanceX, float distanceY) {
        callback.onDrag(event, distanceX, distanceY);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        callback.onMove(event, distanceX, distanceY,
                width > 0 ? distanceX / width : 0, height > 0 ? distanceY / height : 0);
    }

    @Override
    public void onScale(MotionEvent event, float ds, float focusX, float focusY) {
        callback.onScale(event, ds, focusX, focusY);
    }

    @Override
    public void onFling(MotionEvent event, float ds, float focusX, float focusY, float amount) {
    }
}
