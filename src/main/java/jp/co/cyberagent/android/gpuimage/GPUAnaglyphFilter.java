/*
 * Adds no uniforms or overrides of its own. It passes the pass-through vertex shader and the
 * fragment source looked up by its ShaderKey to GPUEffectFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUAnaglyphFilter", as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUAnaglyphFilter extends GPUEffectFilter {

    public GPUAnaglyphFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUAnaglyphFilterFragmentShader));
    }
}
