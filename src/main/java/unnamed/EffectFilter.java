/*
 * GL pass that runs a GPUImage filter chain, configured from a FilterConfig, over an input texture
 * and into a given framebuffer. initGpuFilter creates the chain lazily, from whichever of setSize,
 * onInit or setEffect runs first, and builds a new one only after release has cleared it.
 * setEffect stores a clone of a config that differs, pushes it to the chain and resizes the chain
 * to the current output. draw returns false while the config is the default, so the pass can be
 * left out of a chain.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.jalralin.baseutils.utils.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterChain;

public class EffectFilter extends BaseGlFilter {

    private FilterConfig effect;
    private GPUImageFilterChain gpuFilter;

    public EffectFilter() {
        // Starts from the default config, which draw treats as nothing to draw.
        effect = FilterConfig.DEFAULT;
        effect.setEnabled(true);
    }

    private void initGpuFilter() {
        if (gpuFilter != null) {
            return;
        }
        gpuFilter = new GPUImageFilterChain();
        Context context = com.jalralin.instashot.AppContext.getContext();
        gpuFilter.setFilterConfig(context, effect);
        gpuFilter.ifNeedInit();
    }

    @Override
    public void onInit() {
        if (initialized) {
            return;
        }
        super.onInit();
        initGpuFilter();
        gpuFilter.ifNeedInit();
        initialized = true;
    }

    @Override
    public boolean draw(int inputTexture, int frameBuffer) {
        if (effect == null || effect.isDefault()) {
            return false;
        }
        drawEffect(inputTexture, frameBuffer);
        return true;
    }

    /**
     * Binds the target framebuffer, gives it to the chain as well, and binds framebuffer 0 again
     * afterwards so later GL calls don't draw into it.
     */
    private void drawEffect(int inputTexture, int outputBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputBuffer);
        gpuFilter.setOutputFrameBuffer(outputBuffer);
        drawGpuFilter(inputTexture, outputBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void drawGpuFilter(int inputTexture, int outputBuffer) {
        // The viewport covers the whole output at the size from setSize. The chain gets an
        // identity MVP, so this pass adds no geometric transform.
        GLES20.glViewport(0, 0, width, height);
        gpuFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        // Draws the chain using the quad and the vertically flipped texture coordinates built in
        // onInit.
        gpuFilter.onDraw(
                inputTexture,
                vertexBuffer,
                flippedTextureBuffer);
    }

    @Override
    public void setSize(int width, int height) {
        // An unchanged size returns early, which also avoids creating the chain just for a no-op
        // resize.
        if (this.width == width && this.height == height) {
            return;
        }
        super.setSize(width, height);

        initGpuFilter();
        if (gpuFilter != null) {
            gpuFilter.onOutputSizeChanged(width, height);
        }
    }

    void setEffect(FilterConfig effect) {
        // Only a config that differs is cloned and pushed to the chain, followed by a resize so
        // the chain matches the current output. If cloning fails, the old config stays and is
        // pushed again.
        if (!this.effect.equals(effect)) {
            try {
                this.effect = (FilterConfig) effect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            initGpuFilter();
            if (gpuFilter != null) {
                gpuFilter.setFilterConfig(com.jalralin.instashot.AppContext.getContext(), this.effect);
                gpuFilter.onOutputSizeChanged(width, height);
            }
        }
        // The enabled flag is synced on its own, so toggling it alone does not reconfigure the
        // chain.
        if (this.effect.isEnabled() != effect.isEnabled()) {
            this.effect.setEnabled(effect.isEnabled());
        }
    }

    @Override
    public void release() {
        super.release();
        if (gpuFilter != null) {
            gpuFilter.destroy();
            gpuFilter = null;
        }
    }
}
