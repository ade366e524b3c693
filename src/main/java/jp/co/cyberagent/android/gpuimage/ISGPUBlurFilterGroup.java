/*
 * Builds an effect filter from the standard pass-through vertex shader and the fragment shader
 * text for its own ShaderKey; drawing is inherited from GPUEffectFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "ISGPUBlurFilterGroup" at the other levels, as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class ISGPUBlurFilterGroup extends GPUEffectFilter {

    public ISGPUBlurFilterGroup() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_ISGPUBlurFilterGroupFragmentShader));
    }
}
