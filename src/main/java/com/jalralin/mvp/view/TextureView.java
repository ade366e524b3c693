/*
 * Feeds a TextureView's SurfaceTexture to VideoPlayerManager and keeps it told about size changes
 * and loss. Framework callbacks arrive through the listener set in setupView. Window visibility
 * changes, and regained focus after a 500 ms delay, replay the same available and destroyed
 * callbacks by hand whenever a texture exists. The other lifecycle overrides only log.
 */
package com.jalralin.mvp.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.mvp.presenter.VideoPlayerManager;

public class TextureView extends android.view.TextureView implements android.view.TextureView.SurfaceTextureListener {
    private final String TAG = "TextureView";
    private VideoPlayerManager presenter;

    /**
     * Bound to the main looper so the delayed refresh runs on the UI thread, where the view's
     * texture and size are read.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            return true;
        }
    };

    public TextureView(Context context) {
        super(context);
        setupView(context);
    }

    public TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        presenter = VideoPlayerManager.getInstance();
        // Registers this view as its own listener, so the framework's texture callbacks below
        // reach the manager.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.log(TAG,"onWindowVisibilityChanged=" + visibility);
        // isAvailable is false until the texture exists, so before the first layout nothing is
        // forwarded and a null getSurfaceTexture is never passed on.
        if (isAvailable()) {
            if (visibility == View.VISIBLE) {
                onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
            } else {
                // This is a direct call, so only the manager is told; the texture stays and is
                // offered again when the window becomes visible.
                onSurfaceTextureDestroyed(getSurfaceTexture());
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.log(TAG,"onSurfaceTextureAvailable");
        presenter.setSurface(surface);
        presenter.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.log(TAG,"onSurfaceTextureSizeChanged");
        presenter.onSurfaceSizeChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.log(TAG,"onSurfaceTextureDestroyed");
        presenter.onSurfaceDestroyed();
        // Returning true tells Android the SurfaceTexture is released after this returns, so
        // nothing may render into it afterwards; the manager is notified first.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.log(TAG, "onVisibilityChanged, " + (visibility == View.VISIBLE ? "onResume" : "onPause"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Each focus gain posts another refresh 500 ms later; it is not cancelled on focus
            // loss, so refreshSurface rechecks isAvailable itself.
            handler.postDelayed(this::refreshSurface, 500);
        }
        Logger.log(TAG, "onWindowFocusChanged, " + (hasWindowFocus ? "onResume" : "onPause"));
    }

    private void refreshSurface() {
        if (isAvailable()) {
            onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG,"onCreate()");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG,"onDestroy()");
    }
}
