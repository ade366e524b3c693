/*
 * Runs all EGL and rendering work on one HandlerThread: the size, start, stop, render and queue
 * calls post tasks to its handler, so that work runs in call order. start creates the EGL display
 * and context once and a window surface for the set surface, stop destroys only that surface, and
 * release tears down the context and ends the thread. Frames are drawn only on requestRender, and
 * the renderer is given the size before the next frame after each new surface or setSurfaceSize.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

/**
 * The editor preview's GL thread: owns an EGL context on its own thread, draws into the view's
 * surface through a Renderer, and runs queued GL work there.
 */
public class GLThreadRenderer {

    /** Same callbacks as GLSurfaceView's renderer. */
    public interface Renderer {
        /**
         * Called on the GL thread with null for both arguments, right after a new window surface
         * is made current.
         */
        void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl,
                              javax.microedition.khronos.egl.EGLConfig config);

        /**
         * Receives null for gl; called just before a frame, not when the size is set.
         */
        void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height);

        void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl);
    }

    private final HandlerThread thread;
    private final Handler handler;
    private Renderer renderer;
    private int clientVersion = 2;
    /**
     * Red, green, blue, alpha, depth and stencil bits, in that order; read only when the display
     * is first set up, so changing it or the client version after the first successful start has
     * no effect.
     */
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    private Object surface;
    private int width, height;
    /**
     * Set by setSurfaceSize and by each new window surface; drawFrame clears it after passing the
     * size to the renderer.
     */
    private boolean sizeChanged;
    /**
     * Written and read only on the GL thread; drawFrame does nothing while it is false.
     */
    private boolean running;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig eglConfig;

    public GLThreadRenderer(Context context) {
        thread = new HandlerThread("GLThreadRenderer");
        thread.start();
        // The handler uses the new thread's looper, so every posted task runs on that one thread,
        // where the EGL context is made current.
        handler = new Handler(thread.getLooper());
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Only on-demand rendering (0) is used: a frame is drawn per requestRender. */
    public void setRenderMode(int mode) {
    }

    /** The context always lives until release. */
    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    /** A Surface or SurfaceTexture to draw into; takes effect at start. */
    public void setSurface(Object surface) {
        // Stored directly rather than posted; the next start's task reads it when it runs.
        this.surface = surface;
    }

    public void start() {
        handler.post(() -> {
            running = true;
            // With no usable surface set, createSurface returns early and running stays true with
            // no EGL surface, so frames are skipped until a later start.
            createSurface();
        });
    }

    public void stop() {
        handler.post(() -> {
            running = false;
            // Only the window surface goes; display and context stay, so the next start reuses
            // them.
            destroySurface();
        });
    }

    public void setSurfaceSize(int width, int height) {
        handler.post(() -> {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        });
    }

    public void onSurfaceDestroyed() {
        stop();
    }

    public void queueEvent(Runnable runnable) {
        handler.post(runnable);
    }

    public void queueRunnable(Runnable runnable) {
        handler.post(runnable);
    }

    public void requestRender() {
        // Each call posts one draw, so several requests in a row draw several frames.
        handler.post(this::drawFrame);
    }

    /** Ends the thread after the queued work, releasing EGL. */
    public void release() {
        handler.post(() -> {
            running = false;
            destroySurface();
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroyContext(display, eglContext);
                EGL14.eglTerminate(display);
            }
            display = EGL14.EGL_NO_DISPLAY;
            eglContext = EGL14.EGL_NO_CONTEXT;
        });
        // quitSafely lets tasks already queued, including the teardown above, run before the
        // looper stops; anything posted afterwards is dropped.
        thread.quitSafely();
    }

    private void drawFrame() {
        if (!running || renderer == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        // Made current again each frame because destroySurface unbinds the context from any
        // surface.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        if (sizeChanged) {
            // Size changes reach the renderer lazily, just before the next frame is drawn.
            renderer.onSurfaceChanged(null, width, height);
            sizeChanged = false;
        }
        renderer.onDrawFrame(null);
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    private void createSurface() {
        // Objects of other types are ignored; the instanceof checks already cover null.
        if (surface == null || !(surface instanceof Surface || surface instanceof SurfaceTexture)) {
            return;
        }
        if (display == EGL14.EGL_NO_DISPLAY) {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // Major and minor version are written to the two slots of one array.
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, configSpec[0], EGL14.EGL_GREEN_SIZE, configSpec[1],
                    EGL14.EGL_BLUE_SIZE, configSpec[2], EGL14.EGL_ALPHA_SIZE, configSpec[3],
                    EGL14.EGL_DEPTH_SIZE, configSpec[4], EGL14.EGL_STENCIL_SIZE, configSpec[5],
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for at most one matching config and takes the first.
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
            eglConfig = configs[0];
            // Shares with no other context; the client version is the one set before the display
            // was first set up.
            eglContext = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
        }
        eglSurface = EGL14.eglCreateWindowSurface(display, eglConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        // A null result is turned into EGL_NO_SURFACE, which drawFrame tests, so drawing stays
        // off.
        if (eglSurface == null) {
            eglSurface = EGL14.EGL_NO_SURFACE;
            return;
        }
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        if (renderer != null) {
            renderer.onSurfaceCreated(null, null);
        }
        // Makes the renderer receive the current size before the first frame on this surface.
        sizeChanged = true;
    }

    private void destroySurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            // Unbinding first leaves no context current on this thread before the surface is
            // destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
