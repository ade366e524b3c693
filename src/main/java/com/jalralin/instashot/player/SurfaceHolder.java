package com.jalralin.instashot.player;

import android.graphics.SurfaceTexture;

/**
 * The surface one clip's frames are decoded into, with the clip it belongs to. The texture is
 * made on the dispatcher's (GL) thread when a renderer asks for it.
 */
public class SurfaceHolder {
    private final Dispatcher dispatcher;
    private VideoClipProperty clipProperty;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 until attach. isAvailable looks at the texture, not this id.
     */
    private int textureId = -1;
    private int width;
    private int height;
    private int locks;

    public SurfaceHolder(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public void setClipProperty(VideoClipProperty property) {
        clipProperty = property;
    }

    public VideoClipProperty getClipProperty() {
        return clipProperty;
    }

    /**
     * The tag is the clip property itself.
     */
    public Object getTag() {
        return clipProperty;
    }

    /** Binds the holder to a texture of the GL thread. */
    public void attach(int textureId, SurfaceTexture texture) {
        // Called on the dispatcher's thread, where the texture was made.
        this.textureId = textureId;
        this.surfaceTexture = texture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isAvailable() {
        return surfaceTexture != null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public synchronized void lock() {
        locks++;
    }

    public synchronized void unlock() {
        // Never below zero, so an unlock without a lock is ignored.
        locks = Math.max(0, locks - 1);
    }

    /**
     * Must run on the thread whose GL context owns the texture. Does nothing before attach.
     */
    public void updateTexImage() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }
}
