package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUSnowFilter", as l.a(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class GPUSnowFilter extends l {

    public GPUSnowFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(bd.KEY_GPUSnowFilterFragmentShader));
    }
}
