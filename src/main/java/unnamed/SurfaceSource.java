/*
 * Copies the current image of one video surface into a pooled texture through a VideoFilter pass.
 * The clip info is read from the holder's tag once, in the constructor. render picks the source
 * size, halves it at most once, applies the file's rotation and the surface's own texture
 * transform, and returns a FrameInput holding the texture and clip.
 */
package unnamed;

import android.graphics.SurfaceTexture;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.util.SizeUtils;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public class SurfaceSource {

    private SurfaceHolder holder;
    private MediaClipInfo clip;
    private VideoFilter oesFilter;
    private float[] transformMatrix;

    private TextureAllocator frameBufferPool;

    public SurfaceSource(SurfaceHolder holder, TextureAllocator frameBufferPool) {
        this.holder = holder;
        this.frameBufferPool = frameBufferPool;

        transformMatrix = new float[16];
        // The tag must be a VideoClipProperty whose mData is a MediaClipInfo; anything else makes
        // these casts throw.
        VideoClipProperty property = (VideoClipProperty) holder.getTag();
        clip = (MediaClipInfo) property.mData;
    }

    boolean matchesHolder(SurfaceHolder holder) {
        return this.holder == holder;
    }

    public FrameInput render(int maxWidth, int maxHeight) {

        // The GL pass is created lazily, on the first render.
        if (oesFilter == null) {
            oesFilter = new VideoFilter();
            oesFilter.onInit();
        }

        int originalWidth = clip.getFileInfo().getWidth();
        int originalHeight = clip.getFileInfo().getHeight();
        // Some clips use the surface's size instead of the size stored for the file.
        if (clip.useSurfaceSize()) {
            originalWidth = holder.getWidth();
            originalHeight = holder.getHeight();
        }

        // At most one halving is done here, for example 3840x2160 to 1920x1080, whenever
        // getDownscaleCount reports any step toward the shorter maximum side.
        if (shouldDownscale(maxWidth, maxHeight, originalWidth, originalHeight)) {
            originalWidth = originalWidth >> 1;
            originalHeight = originalHeight >> 1;
        }

        float[] matrix = new float[16];
        MatrixUtils.setIdentity(matrix);
        // The swap happens after halving: a file rotated by 90 degrees at 1920x1080 renders into a
        // 1080x1920 target.
        if (clip.getFileInfo().getRotation() % 180 != 0) {
            // Rotated width, height
            int temp = originalWidth;
            originalWidth = originalHeight;
            originalHeight = temp;
        }
        if (clip.getFileInfo().getRotation() != 0) {
            // Rotating about the negative z axis makes a positive angle turn the quad clockwise as
            // seen on screen.
            MatrixUtils.rotate(matrix, clip.getFileInfo().getRotation(), 0, 0, -1);
        }

        oesFilter.setSize(originalWidth, originalHeight);
        FrameTexture texture = frameBufferPool.obtain(originalWidth, originalHeight);
        SurfaceTexture surfaceTexture = holder.getSurfaceTexture();
        // The surface's transform is read every frame, because SurfaceTexture updates it with each
        // new image.
        surfaceTexture.getTransformMatrix(transformMatrix);
        oesFilter.setTextureMatrix(transformMatrix);
        oesFilter.setMvpMatrix(matrix);
        // Draws from the surface's texture id into the pooled texture's framebuffer.
        oesFilter.draw(holder.getTextureId(), texture.getFramebufferId());

        FrameInput input = new FrameInput();
        input.clip = clip;
        input.texture = texture;
        return input;
    }

    private boolean shouldDownscale(int maxWidth, int maxHeight, int originalWidth, int originalHeight) {
        int mipSize = SizeUtils.getDownscaleCount(Math.min(originalWidth, originalHeight), Math.min(maxWidth, maxHeight));
        return mipSize > 0;
    }
}
