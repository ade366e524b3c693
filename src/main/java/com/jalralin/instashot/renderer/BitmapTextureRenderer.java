/*
 * Keeps one GL texture name and uploads a bitmap into it on each loadTexture call, creating the
 * name on first use and deleting it in release.
 */
package com.jalralin.instashot.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads a bitmap into one GL texture, reused for each upload.
 */
public class BitmapTextureRenderer {

    private int textureId = -1;

    /** Needs a current GL context; returns the texture holding the bitmap. */
    public int loadTexture(Bitmap bitmap) {
        // -1 means no texture yet, so the first load after construction or after release generates
        // a new name.
        if (textureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filters without mipmaps and clamped edges; the target is unbound afterwards so
        // later GL calls don't change this texture.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    public void release() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
