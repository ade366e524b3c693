/*
 * Builds an effect filter from the standard pass-through vertex shader and the fragment shader
 * text for its own ShaderKey, inheriting everything else.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUMosaicFilter", as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUMosaicFilter extends GPUEffectFilter {

    public GPUMosaicFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUMosaicFilterFragmentShader));
    }
}
