/*
 * Allocates an empty RGBA texture of the given size and attaches it as colour attachment 0 of a
 * new framebuffer. Both bindings are reset to 0 before returning, so later GL calls act on the
 * default framebuffer and no texture until these are bound again. The caller owns the two GL names
 * and must delete them when done.
 */
package com.jalralin.instashot.util;

import android.opengl.GLES20;

/**
 * Creates an RGBA texture of the given size attached to a new framebuffer.
 */
public class FrameBufferUtils {

    /**
     * Needs a current GL context. Returns {framebuffer, texture}; nearest filtering when asked,
     * else linear.
     */
    public static int[] createFrameBuffer(int width, int height, boolean nearest) {
        int[] framebuffers = new int[1];
        int[] textures = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null data reserves storage without uploading pixels, so the contents are undefined until
        // something is rendered into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int filter = nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // GLES 2.0 requires clamp-to-edge wrapping, with no mipmaps, for textures whose sizes are
        // not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Element 0 is the framebuffer and element 1 is its texture.
        return new int[]{framebuffers[0], textures[0]};
    }
}
