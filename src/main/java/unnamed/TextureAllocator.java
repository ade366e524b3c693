/*
 * Hands out framebuffer-backed textures of a given size and takes them back for reuse.
 */
package unnamed;

public interface TextureAllocator {
    FrameTexture obtain(int width, int height);

    void recycle(FrameTexture frameTexture);
}
