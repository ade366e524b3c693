/*
 * Hot-line effect whose level sets two float uniforms, speed and value. Like the mirror effect,
 * its vertex shader applies uMVPMatrix to every position.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUHotLineFilter extends GPUEffectFilter
{
    public GPUHotLineFilter()
    {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                        + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
                        + "{\n" + "    gl_Position = uMVPMatrix * position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}",
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUHotLineFilterFragmentShader)
        );
    }

	/**
	 * Both stay zero until onInit() looks them up.
	 */
	private int speedLocation;
    private int valueLocation;

    @Override
    public void onInit() {
        super.onInit();
        // Lower levels pair a slower speed with a larger value, for example LEVEL_1 sends 0.75 and
        // 5.0.
        speedLocation = GLES20.glGetUniformLocation(getProgram(), "speed");
        valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
    }

    @Override
    public void onInitialized() {
        // Nothing re-sends speed or value here. setLevel() is overridden without super, so the
        // base level field stays null and super.onInitialized() skips the level replay.
        super.onInitialized();
    }

    /**
     * Replaces the base handler, so the base level uniform is not written here.
     */
    @Override
    public void setLevel(EffectLevel level) {
        // Speed goes up by 1.0 and value goes down by 1.0 at each level, so LEVEL_3 ends at 2.75
        // and 3.0.
        switch (level) {
            case LEVEL_1:
                setFloat(speedLocation, 0.75f);
                setFloat(valueLocation, 5.0f);
                break;

            case LEVEL_2:
                setFloat(speedLocation, 1.75f);
                setFloat(valueLocation, 4.0f);
                break;

            case LEVEL_3:
                setFloat(speedLocation, 2.75f);
                setFloat(valueLocation, 3.0f);
                break;

            default:
                // Any other level sends nothing, and the previous speed and value stay in place.
                break;
        }
    }
}
