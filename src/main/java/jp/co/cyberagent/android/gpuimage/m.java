package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

/**
 * Delegates its lifecycle and drawing to an inner filter group instead of running its own shader
 * program.
 */
public class m extends l {

    protected GPUImageFilterGroup a = new GPUImageFilterGroup();

    public m() {
        // No shaders are passed, since every call is forwarded to the group.
        super(null, null);
    }

    /**
     * Only the group is initialised, so the inherited uniform lookups in l never run and stay -1.
     */
    @Override
    public void a() {
        a.a();
    }

    @Override
    public void b() {
        a.b();
    }

    @Override
    public void a(final int width, final int height) {
        a.a(width, height);
    }

    @Override
    public void a(final int textureId, final FloatBuffer cubeBuffer,
            final FloatBuffer textureBuffer) {
        a.a(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void a_(int inputTextureId) {
        a.a_(inputTextureId);
    }

    public void a(final GPUImageFilter aFilter) {
        a.a(aFilter);
    }
}
