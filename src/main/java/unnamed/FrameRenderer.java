/*
 * Renders one or two video surfaces into pooled textures each frame and packages them, with time
 * and progress, in a RenderRequest. getFrame first matches the given holders against the
 * SurfaceSources kept from the last call, so each surface keeps its source across frames. It then
 * renders each present source at the maximum size fixed in the constructor.
 */
package unnamed;

import com.jalralin.instashot.player.SurfaceHolder;

import java.util.Arrays;
import java.util.List;

public class FrameRenderer {

    private SurfaceSource primarySource;
    private SurfaceSource secondarySource;

    private int width;
    private int height;

    private RenderRequest result;
    private RenderPipeline frameBufferPool;

    public FrameRenderer(int maxWidth, int maxHeight, RenderPipeline frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
        width = maxWidth;
        height = maxHeight;
    }

    public RenderRequest getFrame(SurfaceHolder primary,
                                  SurfaceHolder secondary,
                                  long currentUs,
                                  float progress) {
        updateSources(primary, secondary);
        result = null;
        buildResult(currentUs, progress);
        return result;
    }

    private void buildResult(long currentUs, float progress) {
        result = null;
        RenderRequest request = new RenderRequest();
        if (primarySource != null) {
            // The texture in the returned FrameInput comes from the pool and is not given back to
            // it here.
            request.primaryFrame = primarySource.render(width, height);
        }

        if (secondarySource != null) {
            request.secondaryFrame = secondarySource.render(width, height);
        }

        request.timestamp = currentUs;
        request.progress = progress;
        result = request;
    }

    private void updateSources(SurfaceHolder primary, SurfaceHolder secondary) {
        // Snapshot of the old sources, taken before the fields are cleared. Either holder can then
        // take a source that was in the other slot, for example when primary and secondary swap.
        List<SurfaceSource> surfaceSources = Arrays.asList(primarySource, secondarySource);
        primarySource = null;
        for (SurfaceSource surfaceSource : surfaceSources) {
            // Matching is by identity. A null holder matches no source, because each source was
            // built from a non-null holder, so that slot stays null.
            if (surfaceSource != null && surfaceSource.matchesHolder(primary)) {
                primarySource = surfaceSource;
                break;
            }
        }
        // A new source is built only for a holder with no existing source. A source whose holder
        // is in neither slot is dropped.
        if (primary != null && primarySource == null) {
            primarySource = new SurfaceSource(primary, frameBufferPool);
        }

        secondarySource = null;
        for (SurfaceSource surfaceSource : surfaceSources) {
            if (surfaceSource != null && surfaceSource.matchesHolder(secondary)) {
                secondarySource = surfaceSource;
                break;
            }
        }
        if (secondary != null && secondarySource == null) {
            secondarySource = new SurfaceSource(secondary, frameBufferPool);
        }
    }

    public void release() {
    }
}
