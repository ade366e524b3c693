/*
 * Adjust filter using the fragment shader stored under its own tool key; all other behaviour is
 * GPUImageAdjustFilter's.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The adjust filter of the tool panel (GPUImageFilterChain picks it while its adjust flag is set).
 */
public class GPUImageToolFilter extends GPUImageAdjustFilter {

    public GPUImageToolFilter() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageToolFilterFragmentShader));
    }
}
