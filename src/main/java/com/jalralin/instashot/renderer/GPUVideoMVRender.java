package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.instashot.videoengine.MediaClipInfo;

import unnamed.ImageFilter;

/**
 * Places a clip's rendered frame on the view-sized output: clears to the clip's background
 * colour, draws the background picture if any, then the frame through the aspect matrix.
 */
public class GPUVideoMVRender {

    private final ImageFilter filter = new ImageFilter();
    private final float[] flipMatrix = new float[16];
    private final float[] identity = new float[16];
    /**
     * Replaced by the caller's array in setDrawParams, not copied, so later changes to that array
     * show in the next draw.
     */
    private float[] drawMatrix = new float[16];
    private int backgroundColor = Color.BLACK;
    private int backgroundTexture = -1;
    private int framebuffer;
    private int inputWidth, inputHeight;

    public GPUVideoMVRender(Context context) {
        Matrix.setIdentityM(identity, 0);
        Matrix.setIdentityM(flipMatrix, 0);
        Matrix.setIdentityM(drawMatrix, 0);
    }

    /** Flips the frame upside down when set (texture rows bottom-up). */
    public void setFlip(boolean flip) {
        Matrix.setIdentityM(flipMatrix, 0);
        if (flip) {
            Matrix.scaleM(flipMatrix, 0, 1f, -1f, 1f);
        }
    }

    public void init() {
        filter.onInit();
    }

    public void setOutputSize(int width, int height) {
        filter.setSize(width, height);
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /** The clip gives the background colour; matrix places the frame; -1 means no picture. */
    public void setDrawParams(MediaClipInfo clip, float[] matrix, int backgroundTexture) {
        this.backgroundColor = clip.getBackgroundColor();
        this.drawMatrix = matrix;
        this.backgroundTexture = backgroundTexture;
    }

    public void setFramebuffer(int framebuffer) {
        this.framebuffer = framebuffer;
    }

    public void draw(int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Alpha is always 1, so the colour's own alpha has no effect; each 0 to 255 channel
        // becomes 0 to 1 (128 gives about 0.502).
        GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                Color.blue(backgroundColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The flip applies to both the background picture and the frame.
        filter.setTextureMatrix(flipMatrix);
        if (backgroundTexture != -1) {
            // The background picture fills the whole output and is drawn first, so the frame lies
            // over it.
            filter.setMvpMatrix(identity);
            filter.draw(backgroundTexture, framebuffer);
        }
        // The frame alone is placed by the aspect matrix.
        filter.setMvpMatrix(drawMatrix);
        filter.draw(textureId, framebuffer);
    }

    public void release() {
        filter.release();
    }
}
