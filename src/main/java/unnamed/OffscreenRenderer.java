/*
 * Builds and runs a chain of GL passes that turns one input texture into a processed FrameTexture.
 * The passes are: an input pass for a video or image texture, a crop pass, zero or more halving
 * passes and an optional effect pass. configure must run before process, because it fills the
 * chain. Its add steps run in order, each reading and updating scaledWidth and scaledHeight, which
 * end up as the final output size. process draws the passes in order, each reading the previous
 * output, and returns unused or replaced textures to the TextureAllocator.
 */
package unnamed;

import com.jalralin.instashot.data.CropProperty;
import com.jalralin.instashot.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class OffscreenRenderer {

    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;

    private ClipFilter clipFilter;
    private EffectFilter effectFilter;

    private int targetSize;
    private int rotation;

    private TextureAllocator frameBufferPool;

    /**
     * Render chain
     */
    private List<RenderFilter> filters = new ArrayList<>();

    public OffscreenRenderer(TextureAllocator frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
    }

    public void configure(int width, int height, int clipSize, int rotation,
                          CropProperty clip,
                          FilterConfig filterConfig,
                          boolean isVideoTexture) {
        this.width = width;
        this.height = height;
        scaledWidth = width;
        scaledHeight = height;

        this.targetSize = clipSize;
        this.rotation = rotation;

        addInputFilter(rotation, isVideoTexture);
        addClipFilter(clip);
        addDownscaleFilters();
        addEffectFilter(filterConfig);
    }

    /**
     * True when the size, rotation, target size or crop differs from the last configure. The crop
     * is compared against the copy held by the crop pass, so configure must have built that pass.
     */
    public boolean needsRebuild(int width, int height, int clipSize, int rotation, CropProperty clip, FilterConfig effect) {
        if (width != this.width || height != this.height
                || rotation != this.rotation || clipSize != targetSize) {
            return true;
        }
        return !clipFilter.getClip().equals(clip);
    }

    /**
     * Halving is needed only when getDownscaleCount reports at least one step from the shorter
     * side toward targetSize.
     */
    private boolean needsDownscale() {
        int mipSize = SizeUtils.getDownscaleCount(
                Math.min(this.scaledWidth, this.scaledHeight),
                targetSize);
        return mipSize > 0;
    }

    public void release() {
        for (RenderFilter filter : filters) {
            filter.release();
        }
        filters.clear();
        effectFilter = null;
    }

    private void addInputFilter(int rotation, boolean isVideoTexture) {
        TextureProgram input;
        if (isVideoTexture) {
            input = new VideoFilter();
        } else {
            input = new ImageFilter();
        }

        int originalWidth = scaledWidth;
        int originalHeight = scaledHeight;
        // A 90 or 270 degree rotation swaps the sides; for example, 1920x1080 rotated by 90
        // becomes 1080x1920.
        if (rotation % 180 != 0) {
            scaledWidth = originalHeight;
            scaledHeight = originalWidth;
        }
        // One halving is folded into the input pass, for example 1080x1920 to 540x960.
        // addDownscaleFilters then counts the remaining steps from this new size.
        if (needsDownscale()) {
            scaledWidth = scaledWidth >> 1;
            scaledHeight = scaledHeight >> 1;
        }
        input.onInit();
        input.setSize(scaledWidth, scaledHeight);
        filters.add(input);
    }

    private void addClipFilter(CropProperty clip) {
        try {
            CropProperty clipCopy = (CropProperty) clip.clone();
            clipFilter = new ClipFilter(clipCopy);
            clipFilter.onInit();

            // The output shrinks to the cropped part of the current size, as computed by
            // getCropSize.
            ImageSize supportSize = clipCopy.getCropSize(scaledWidth, scaledHeight);
            scaledWidth = supportSize.getWidth();
            scaledHeight = supportSize.getHeight();
            clipFilter.setSize(scaledWidth, scaledHeight);
            filters.add(clipFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDownscaleFilters() {
        int mipSize = SizeUtils.getDownscaleCount(
                Math.min(this.scaledWidth, this.scaledHeight),
                targetSize);
        // Each step halves both sides with a shift, rounding odd sizes down. For example,
        // 1080x1080 with two steps gives 540x540 and then 270x270.
        while (mipSize > 0) {
            ImageFilter resize = new ImageFilter();
            resize.onInit();
            scaledWidth = scaledWidth >> 1;
            scaledHeight = scaledHeight >> 1;
            resize.setSize(scaledWidth, scaledHeight);
            filters.add(resize);

            mipSize--;
        }
    }

    private void addEffectFilter(FilterConfig filterConfig) {
        if (effectFilter != null) {
            return;
        }
        if (filterConfig == null || filterConfig.isDefault()) {
            return;
        }

        effectFilter = new EffectFilter();
        effectFilter.setEffect(filterConfig);

        // The effect's scale follows the shorter output side relative to 1200; a 1080 px side
        // gives 1080 * 2.3 / 1200 = 2.07.
        float factor = 2.3f;
        float scale = Math.min(scaledWidth, scaledHeight) * factor / 1200.0f;
        filterConfig.setScale(scale);

        // setSize creates the GPU chain and sizes it before onInit runs; onInit then finds the
        // chain already present.
        effectFilter.setSize(scaledWidth, scaledHeight);
        effectFilter.onInit();
        filters.add(effectFilter);
    }

    public void updateEffect(FilterConfig newEffect) {
        // A missing effect pass is added only for a non-null, non-default config, and it is
        // appended at the end of the chain. An existing pass is only reconfigured, and null
        // changes nothing.
        if (effectFilter == null && newEffect != null) {
            if (!newEffect.isDefault()) {
                addEffectFilter(newEffect);
            }
        }
        if (newEffect != null && effectFilter != null) {
            effectFilter.setEffect(newEffect);
        }
    }

    public FrameTexture process(int inputTexture, float[] mvpMatrix, float[] textureMatrix) {
        FrameTexture texture = null;
        int index = 0;
        for (RenderFilter renderFilter : filters) {
            // Only the first pass gets the caller's matrices. Later passes keep the matrices set
            // while building the chain.
            if (index++ == 0) {
                renderFilter.setMvpMatrix(mvpMatrix);
                renderFilter.setTextureMatrix(textureMatrix);
            }
            // Each pass draws into a pooled target at its own output size.
            FrameTexture output = frameBufferPool.obtain(renderFilter.getWidth(), renderFilter.getHeight());
            if (renderFilter.draw(inputTexture, output.getFramebufferId())) {
                // The previous output is recycled only after the pass has read it. The caller's
                // input texture, read by the first pass, is never handed to the pool.
                if (texture != null) {
                    frameBufferPool.recycle(texture);
                }
                texture = output;
                inputTexture = texture.getTextureId();
            } else {
                // Nothing was drawn, return the frame to the pool
                frameBufferPool.recycle(output);
            }
        }
        // Null when no pass drew anything. Otherwise this is the last drawn output, which is not
        // returned to the pool here.
        return texture;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }
}
