package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The effect "GPUFlashLightFilter", as l.a(FilterConfig) creates it by name. Its shader comes from the
 * native library.
 */
public class n extends l {

    /**
     * The default vertex shader is paired with the fragment shader the native library gives for
     * this key.
     */
    public n() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(bd.KEY_GPUFlashLightFilterFragmentShader));
    }
}
