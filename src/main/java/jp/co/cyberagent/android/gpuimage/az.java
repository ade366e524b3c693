package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "ISGPUSwirlGroup", as l.a(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class az extends l {

    /**
     * Only the shader key differs from the other effects; the vertex stage is the pass-through
     * one.
     */
    public az() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(bd.KEY_ISGPUSwirlGroupFragmentShader));
    }
}
