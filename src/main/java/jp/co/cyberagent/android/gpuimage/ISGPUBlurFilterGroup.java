package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "ISGPUBlurFilterGroup" at the other levels, as l.a(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class ISGPUBlurFilterGroup extends l {

    public ISGPUBlurFilterGroup() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(bd.KEY_ISGPUBlurFilterGroupFragmentShader));
    }
}
