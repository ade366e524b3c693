/*
 * Creates the glitch effect: GPUEffectFilter receives the stock no-filter vertex shader and the
 * glitch ShaderKey fragment shader, and handles all uniforms.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUGlitchFilter", as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUGlitchFilter extends GPUEffectFilter {

    public GPUGlitchFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUGlitchFilterFragmentShader));
    }
}
