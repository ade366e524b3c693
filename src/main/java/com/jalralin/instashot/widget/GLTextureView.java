package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView the preview's GL thread draws into; Renderer is the drawing callback it takes.
 */
public class GLTextureView extends TextureView {

    /**
     * The callbacks take the khronos GL10 and EGLConfig types, like GLSurfaceView's renderer.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
