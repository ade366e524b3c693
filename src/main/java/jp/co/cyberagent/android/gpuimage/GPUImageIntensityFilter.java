/*
 * Sends a float strength to the fragment shader's intensity uniform. setIntensity may run before
 * the program exists: it only stores the value until onInit finds the uniform, and onInitialized
 * then sends the stored value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * The strength pass of a's two offscreen passes: its shader (from the native library) takes the
 * intensity uniform.
 */
public class GPUImageIntensityFilter extends GPUImageMVPFilter {

    private float intensity;
    /**
     * Stays -1 while the program is not initialized or has no intensity uniform; in that case
     * setIntensity only stores the value.
     */
    private int intensityLocation = -1;

    public GPUImageIntensityFilter() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageIntensityFilterFragmentShader));
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (intensityLocation != -1) {
            setFloat(intensityLocation, intensity);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }
}
