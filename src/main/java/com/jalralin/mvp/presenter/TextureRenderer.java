/*
 * Renderer that three surface types can drive: GLSurfaceView, GLTextureView and GLThreadRenderer.
 * onSurfaceChanged stores the surface size and sets the GL viewport, and each onDrawFrame passes
 * that stored size to the PlaybackController under a lock. Exceptions thrown by the controller are
 * logged instead of leaving the draw callback.
 */
package com.jalralin.mvp.presenter;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.DrawFrameException;
import com.jalralin.instashot.widget.GLTextureView;
import com.jalralin.utils.MediaUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TextureRenderer implements GLSurfaceView.Renderer, GLTextureView.Renderer, GLThreadRenderer.Renderer {
    private final String tag = "TextureRenderer";
    private PlaybackController drawer;
    private int viewWidth;
    private int viewHeight;

    TextureRenderer(PlaybackController drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Logger.d(tag, "surfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Logger.d(tag, "surfaceChanged, width:" + width + ",height:" + height);
        viewWidth = width;
        viewHeight = height;
        // The viewport covers the whole surface, from the origin to the new width and height.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // The lock is on the class object, so frames from all TextureRenderer instances are
        // serialised against each other.
        synchronized (TextureRenderer.class) {
            // Without a controller the frame does nothing, and the size is only passed on while
            // one is set.
            if (drawer != null) {
                try {
                    drawer.setSurfaceSize(viewWidth, viewHeight);
                } catch (Exception e) {
                    // The exception is logged with its stack trace, so the next frame is still
                    // drawn.
                    Logger.i(tag, MediaUtils.getStackTraceString(e));
                    new DrawFrameException(e);
                }
            }
        }
    }
}
