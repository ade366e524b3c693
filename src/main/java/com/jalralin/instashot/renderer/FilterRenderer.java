/*
 * Forwards setup, sizing, drawing and release to a single ImageFilter; init must come first, since
 * it prepares the filter and gives it identity matrices so textures draw unscaled and unflipped.
 */
package com.jalralin.instashot.renderer;

import android.opengl.Matrix;

import unnamed.ImageFilter;

/**
 * Draws the composited frame texture onto the view's surface (framebuffer 0).
 */
public class FilterRenderer {

    private final ImageFilter filter = new ImageFilter();

    public void init() {
        filter.onInit();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        filter.setMvpMatrix(identity);
        filter.setTextureMatrix(identity);
    }

    public void setSize(int width, int height) {
        filter.setSize(width, height);
    }

    public void draw(int textureId) {
        filter.draw(textureId, 0);
    }

    public void release() {
        filter.release();
    }
}
