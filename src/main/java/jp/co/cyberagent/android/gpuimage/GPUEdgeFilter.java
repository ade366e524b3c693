/*
 * Creates the edge effect by handing GPUEffectFilter the stock no-filter vertex shader and the
 * edge ShaderKey fragment shader, so it keeps every base uniform.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUEdgeFilter", as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUEdgeFilter extends GPUEffectFilter {

    public GPUEdgeFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUEdgeFilterFragmentShader));
    }
}
