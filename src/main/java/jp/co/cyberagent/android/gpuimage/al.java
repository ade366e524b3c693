package jp.co.cyberagent.android.gpuimage;

/**
 * The adjust filter of the tool panel (w picks it while its adjust flag is set).
 */
public class al extends ak {

    public al() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageToolFilterFragmentShader));
    }
}
