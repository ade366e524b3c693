package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUStarMapFilter", as l.a(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class at_2 extends l {

    /**
     * Only the shader key differs from the other effects; the vertex stage is the pass-through
     * one.
     */
    public at_2() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(bd.KEY_GPUStarMapFilterFragmentShader));
    }
}
