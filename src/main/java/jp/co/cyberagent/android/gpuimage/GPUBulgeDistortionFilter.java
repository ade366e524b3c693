/*
 * Bulge effect that, unlike the shader-only filters, brings its own vertex shader, which applies
 * uMVPMatrix to each position and passes the texture coordinate through unchanged. It also adds an
 * effectValue uniform whose value is set from the effect level.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUBulgeDistortionFilter extends GPUEffectFilter {

    public GPUBulgeDistortionFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = uMVPMatrix * position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}",
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUBulgeDistortionFilterFshFragmentShader)
        );
    }

    private int effectValueLocation;

    @Override
    public void onInit() {
        super.onInit();
        // Looked up through getProgram(), the program handle of the parent class.
        effectValueLocation  = GLES20.glGetUniformLocation(getProgram(), "effectValue");
    }

    @Override
    public void setLevel(EffectLevel level) {
        // Calls super so the base level uniform is written as well.
        super.setLevel(level);
        // The levels map to effectValue 0.2, 0.35 and 0.5. The default branch is not reached by
        // the three current constants.
        switch (level) {
            case LEVEL_1:
                setFloat(effectValueLocation, 0.2F);
                break;

            case LEVEL_2:
                setFloat(effectValueLocation, 0.35F);
                break;

            case LEVEL_3:
                setFloat(effectValueLocation, 0.5F);
                break;

            default:
                break;
        }
    }

    /**
     * Opts in to receiving the output size as inputSize on each resize.
     */
    @Override
    public boolean needsInputSize() {
        return true;
    }
}
