/*
 * Provides an offscreen OpenGL ES 2 target for frames: an EGL display, context and pbuffer of the
 * given size, plus a SurfaceTexture on a new GL texture whose Surface is given to a producer. The
 * constructor makes the context current on the calling thread, and updateTexImage and drawing need
 * that context, so waitForFrame and renderFrame belong on that thread. onFrameAvailable can run on
 * another thread and sets a flag under frameLock. waitForFrame consumes that flag before it
 * latches the image, which TextureRender then draws with the clip and timestamp.
 */
package com.jalralin.extractVideo;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.jalralin.baseutils.utils.VersionUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.NoOpFrameListener;

import java.nio.IntBuffer;

public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {

    private EGLDisplay eglDisplay;
    private EGLContext eglContext; // Stuff needed for the offscreen surfaceTexture
    private EGLSurface eglSurface;
    private IntBuffer textureIds;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Guards frameAvailable between the SurfaceTexture callback and waitForFrame.
     */
    private final Object frameLock;
    private boolean frameAvailable;
    private TextureRender renderer;
    private int height;
    private int width;
    private int orientation;
    private int flags;

    /**
     * A non-positive size throws IllegalArgumentException before any EGL object is created.
     */
    public OutputSurface(int width, int height, int orientation, int flags) {
        textureIds = IntBuffer.allocate(1);
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        frameLock = new Object();

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.flags = flags;

        // Set up the OpenGL ES environment.
        initEgl();

        // The context must be current before glGenTextures and the renderer setup below.
        makeCurrent();

        // Sets up the surfaceTexture used for the OutputSurface.
        setUpSurface();
    }

    /**
     * Creates one GL texture, wraps it in a SurfaceTexture and a Surface, and builds the renderer
     * around the same texture id.
     */
    private void setUpSurface() {
        GLES20.glGenTextures(1, textureIds);

        surfaceTexture = new SurfaceTexture(textureIds.get(0));
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);

        renderer = new TextureRender(surfaceTexture, textureIds.get(0), width, height, orientation, flags);
        renderer.init();
    }

    /**
     * Chooses an RGBA 8888 config that supports ES2 and pbuffers, then creates a context and a
     * width-by-height pbuffer; any failure throws RuntimeException and leaves the fields partly
     * set.
     */
    private void initEgl() {

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        int configAttrs[] = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE,
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttrs, 0,
                configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] attrList = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                attrList, 0);

        checkEglError("eglCreateContext");
        if (eglContext == null) {
            throw new RuntimeException("null context");
        }


        int[] surfaceAttr = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], surfaceAttr, 0);
        checkEglError("eglCreatePbufferSurface");

        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * Deletes the texture and the renderer while the context is still current, then destroys the
     * EGL objects, terminates the display and releases the Surface and SurfaceTexture last. The
     * EGL fields are reset to the no-object constants.
     */
    public void release() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds);
        }

        renderer.release();
        renderer = null;

        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }

        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;

        surface.release();
        if (surfaceTexture != null) {
            // On SDKs that VersionUtils reports as recent the listener is cleared with null; on
            // other SDKs it is replaced by a no-op listener before the texture is released.
            if (VersionUtils.isRecentSdk()) {
                surfaceTexture.setOnFrameAvailableListener(null);
            } else {
                surfaceTexture.setOnFrameAvailableListener(new NoOpFrameListener());
            }
            surfaceTexture.release();
        }

        surface = null;
        surfaceTexture = null;
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Polls with 1 ms waits until onFrameAvailable sets the flag, with no timeout, so it blocks
     * for as long as no frame arrives. The flag is cleared under the lock before updateTexImage
     * latches the newest image into the texture, and an interruption becomes a RuntimeException.
     */
    public void waitForFrame() {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(1);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }


    /**
     * Draws the latched frame through TextureRender, and does nothing after release.
     */
    public void renderFrame(MediaClip clip, long timestamp, int timeType) throws Exception {
        if (renderer != null)
            renderer.drawFrame(clip, timestamp, timeType);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }


    /**
     * Checks for EGL errors.
     */
    private void checkEglError(String msg) {

        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
