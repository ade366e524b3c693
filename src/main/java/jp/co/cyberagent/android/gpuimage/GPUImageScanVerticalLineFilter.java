/*
 * Builds an effect filter from the standard pass-through vertex shader and the fragment shader
 * text returned for its own ShaderKey, with all other behaviour inherited from GPUEffectFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUImageScanVerticalLineFilter", as GPUEffectFilter.create(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUImageScanVerticalLineFilter extends GPUEffectFilter {

    public GPUImageScanVerticalLineFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageScanVerticalLineFilterFragmentShader));
    }
}
