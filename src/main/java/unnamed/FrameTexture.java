/*
 * Pairs one GL texture with the framebuffer it is attached to, sized once by init and handed out
 * by a TextureAllocator. recycle gives it back to the pool that created it, while destroy frees
 * the GL objects. Its GL calls need the owning GL context to be current.
 */
package unnamed;

import android.opengl.GLES20;

public class FrameTexture {

    private int[] textures;
    private int[] framebuffers;

    private boolean valid;
    private long timestamp;
    private int width;
    private int height;

    private TextureAllocator texturePool;

    public FrameTexture() {
        this.textures = new int[1];
        this.framebuffers = new int[1];
        // Ids and sizes stay at -1 until init, and matches is false for a texture not yet
        // initialized.
        this.valid = false;
        this.timestamp = 0;
        this.width = -1;
        this.height = -1;
        this.textures[0] = -1;
        this.framebuffers[0] = -1;
    }

    public void init(TextureAllocator texturePool, int width, int height) {
        // returns {framebuffer, texture}
        int[] res = com.jalralin.instashot.util.FrameBufferUtils.createFrameBuffer(width, height, false);
        this.framebuffers[0] = res[0];
        this.textures[0] = res[1];
        this.valid = true;

        this.width = width;
        this.height = height;
        this.texturePool = texturePool;
    }

    public void recycle() {
        if (texturePool != null)
            texturePool.recycle(this);
    }

    public void destroy() {
        // The valid flag makes a second destroy a no-op, so the GL ids are deleted only once.
        if (!valid)
            return;
        valid = false;

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        // Attaching texture 0 detaches the color texture before deletion; the framebuffer is left
        // bound while it is deleted.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glDeleteTextures(textures.length, textures, 0);
        GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
        texturePool = null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public int getTextureId() {
        return textures[0];
    }

    public int getFramebufferId() {
        return framebuffers[0];
    }

    boolean matches(int w, int h) {
        return valid && w == width && height == h;
    }

    /**
     * Assumes four bytes per pixel, so 1080x1920 gives 8,294,400.
     */
    public int getByteSize() {
        return width * height * 4;
    }
}
