/*
 * Hosts a SurfaceView inside an inflated layout, hands its holder to VideoPlayerManager and tracks
 * whether the surface exists. While touch is enabled, touches feed a GestureDetector for taps and
 * a GestureHandler created with this view as its callback. Taps, drags, finger lift and scale
 * become sticky EventBus events: ClickEvent, FloatPoint and FloatHolder. The isTouching flag, set
 * by the touch switch, drops drag events while a second finger is down and for 500 ms after it
 * lifts.
 */
package com.jalralin.mvp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.gestures.GestureCallback;
import com.jalralin.graphicproc.gestures.GestureHandler;
import com.jalralin.graphicproc.gestures.GestureHandlerFactory;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.utils.EventBusHelper;
import com.welrolin.screenrecorder.R;

import unnamed.ClickEvent;
import unnamed.FloatHolder;
import unnamed.FloatPoint;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoView extends FrameLayout implements SurfaceHolder.Callback2, View.OnClickListener,
        View.OnTouchListener, GestureCallback {

    private RelativeLayout surfaceLayout;
    private SurfaceView surfaceView;
    private VideoPlayerManager presenter;

    private GestureDetectorCompat gestureDetector;
    private GestureHandler gestureHandler;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes GestureDetector keep following the gesture,
            // so onSingleTapUp can fire; false would drop taps.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            EventBusHelper.getInstance().postSticky(new ClickEvent());
            return true;
        }
    }

    public VideoView(Context context) {
        super(context);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        presenter = VideoPlayerManager.getInstance();
        // Inflates with this view as the root, so the layout's children land under this
        // FrameLayout and the surface layout is found by id right after.
        LayoutInflater.from(context).inflate(R.layout.video_player, this);
        surfaceLayout = findViewById(R.id.surfaceView_layout);
        surfaceView = new SurfaceView(context);
        surfaceLayout.addView(surfaceView);
        surfaceView.setVisibility(VISIBLE);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.getHolder().addCallback(this);
        // Taps reach onClick only while no touch listener is set; once setEnabledTouch(true)
        // installs one that returns true, the layout's click handling never runs and taps come
        // through onSingleTapUp instead, which also posts a ClickEvent.
        surfaceLayout.setOnClickListener(this);
        gestureHandler = GestureHandlerFactory.create(context, this);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    public void setEnabledTouch(boolean enabled) {
        if (surfaceLayout != null) {
            surfaceLayout.setOnTouchListener(enabled ? this : null);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        // Returns null until surfaceCreated and again after surfaceDestroyed, so callers must
        // null-check.
        return isSurfaceReady ? surfaceView.getHolder() : null;
    }

    @Override
    public void onClick(View v) {
        EventBusHelper.getInstance().postSticky(new ClickEvent());
    }

    @Override
    @Deprecated
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        Logger.log("VideoView", "surfaceRedrawNeeded");
    }

    private boolean isSurfaceReady = false;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("VideoView", "surfaceCreated");
        isSurfaceReady = true;

        // The flag is set before the manager gets the holder, so a getSurfaceHolder call made
        // during setSurface already returns it.
        presenter.setSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log("VideoView", "surfaceChanged");
        presenter.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log("VideoView", "surfaceDestroyed");

        // Cleared before the manager is told, so getSurfaceHolder returns null while teardown
        // runs.
        isSurfaceReady = false;
        presenter.onSurfaceDestroyed();
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
        Logger.log("VideoView", "surfaceRedrawNeededAsync");

        // Android finishes the redraw only once drawingFinished runs; it goes into the manager's
        // queue instead of being run here, so the redraw completes when the manager runs it.
        presenter.queueRunnable(drawingFinished);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log("VideoView", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("VideoView", "onDetachedFromWindow");
    }

    /***********Touch**********/
    private Runnable enableTouchRunnable = new Runnable() {
        @Override
        public void run() {
            isTouching = true;
        }
    };

    private boolean isTouching;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                isTouching = false;
                // Example: with two fingers down, one lifts at time t; drags are dropped until t
                // plus 500 ms, then the remaining finger drags again.
                postDelayed(enableTouchRunnable, 500);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each lift or cancel posts FloatPoint(true) before clearing the flag, marking the
                // end of the touch on the bus.
                EventBusHelper.getInstance().postSticky(new FloatPoint(true));
                isTouching = false;
                break;
        }
        // Both detectors see every event, including those that changed the flag above; returning
        // true consumes it, so the layout's click handling is skipped.
        gestureDetector.onTouchEvent(event);
        gestureHandler.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(MotionEvent e, float dx, float dy) {
        if (isTouching) {
            EventBusHelper.getInstance().postSticky(new FloatPoint(dx, dy));
        }
    }

    @Override
    public void onScale(MotionEvent e, float factor, float screenX, float screenY) {
        // Scale factors are posted regardless of isTouching, so pinching still scales while drags
        // are suppressed.
        EventBusHelper.getInstance().postSticky(new FloatHolder(factor));
    }

    @Override
    public void onMove(MotionEvent e, float screenDx, float screenDy, float normalizedDx, float normalizedDy) {
    }
}
