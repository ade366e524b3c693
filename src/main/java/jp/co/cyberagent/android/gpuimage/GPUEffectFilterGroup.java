package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Delegates its lifecycle and drawing to an inner filter group instead of running its own shader
 * program.
 */
public class GPUEffectFilterGroup extends GPUEffectFilter {

    protected GPUImageFilterGroup a = new GPUImageFilterGroup();

    public GPUEffectFilterGroup() {
        // No shaders are passed, since every call is forwarded to the group.
        super(null, null);
    }

    /**
     * Only the group is initialised, so the inherited uniform lookups in GPUEffectFilter never run and stay -1.
     */
    @Override
    public void onInit() {
        a.onInit();
    }

    @Override
    public void onInitialized() {
        a.onInitialized();
    }

    @Override
    public void onDestroy() {
        a.destroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        a.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        a.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void a(final GPUImageFilter aFilter) {
        a.addFilter(aFilter);
    }
}
