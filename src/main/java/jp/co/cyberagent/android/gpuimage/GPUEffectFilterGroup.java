/*
 * Wraps a GPUImageFilterGroup so that a multi-pass effect can be created and driven like any
 * single GPUEffectFilter. Init, size, draw and destroy calls are forwarded to the inner group, and
 * addFilter() fills it.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Delegates its lifecycle and drawing to an inner filter group instead of running its own shader
 * program.
 */
public class GPUEffectFilterGroup extends GPUEffectFilter {

    /**
     * A field initializer runs before a subclass constructor body, so subclasses can call
     * addFilter() from their constructors.
     */
    protected GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

    public GPUEffectFilterGroup() {
        // No shaders are passed, since every call is forwarded to the group.
        super(null, null);
    }

    /**
     * Only the group is initialised, so the inherited uniform lookups in GPUEffectFilter never run and stay -1.
     */
    @Override
    public void onInit() {
        filterGroup.onInit();
    }

    @Override
    public void onInitialized() {
        filterGroup.onInitialized();
    }

    @Override
    public void onDestroy() {
        // Calls destroy() on the group, not onDestroy(), and the base filter's own onDestroy() is
        // never run.
        filterGroup.destroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        filterGroup.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        // The group's passes draw the given texture through the buffers passed in.
        filterGroup.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void addFilter(final GPUImageFilter aFilter) {
        filterGroup.addFilter(aFilter);
    }
}
