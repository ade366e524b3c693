/*
 * Static helpers shared by the filters. One process-wide flag records whether widths are aligned
 * to 8, and isBitmapValid guards uploads. loadTexture and createFrameBuffer wrap the GL calls that
 * make textures and render targets. These GL helpers must run on the thread that owns the current
 * GL context. loadTexture leaves its texture bound, and createFrameBuffer unbinds its texture
 * before returning.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Bitmap and texture helpers for the filters: whether images must be cut to a width that is a
 * multiple of 8 for this device's GPU (off unless set), bitmap validity, and uploading a bitmap as
 * a texture.
 */
public class GPUImageUtils {

    /**
     * volatile so that a value set on one thread is seen by another thread without locking.
     */
    private static volatile boolean widthAlignedTo8 = false;

    public static boolean isWidthAlignedTo8() {
        return widthAlignedTo8;
    }

    public static void setWidthAlignedTo8(boolean aligned) {
        widthAlignedTo8 = aligned;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        // A recycled bitmap has no pixels to upload, so it counts as invalid, the same as null.
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Uploads the bitmap into texture textureId, or into a new texture when textureId is -1, and
     * returns the texture used. The bitmap is recycled afterwards when recycle is set.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        // One-element array because glGenTextures writes ids into an array; it also carries a
        // reused id through to the return.
        int[] textures = new int[1];
        // -1 is the "no texture yet" value the filters pass, for example filterSourceTexture2
        // before its first upload.
        if (textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // Linear filtering with edge clamping. No mipmaps are built, so a mipmap minification
            // filter would leave the texture incomplete. In ES 2.0, clamping also lets
            // non-power-of-two sizes sample.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Allocates storage at the bitmap's own size and format and copies the pixels in.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Overwrites pixels from the origin without reallocating, so the bitmap must fit
            // inside the size the texture was created with.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = textureId;
        }
        if (recycle) {
            // Recycled only after the upload, once GL has copied the pixels.
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Creates a frame buffer with a width x height RGBA texture attached and returns
     * {frame buffer, texture}. The frame buffer stays bound when keepBound is set.
     */
    public static int[] createFrameBuffer(int width, int height, boolean keepBound) {
        int[] frameBuffer = new int[1];
        int[] texture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // null data allocates width x height RGBA storage without filling it; for example,
        // 720x1280 takes 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The frame buffer must be bound so that the attach call below targets it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Unbinds the texture so that later texture calls do not change the one attached here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (!keepBound) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Returns {frame buffer id, texture id}. Nothing here deletes either of them.
        return new int[]{frameBuffer[0], texture[0]};
    }
}
