/*
 * Mirror effect whose level becomes an integer factor uniform of 1, 2 or 3. Its vertex shader
 * multiplies each position by uMVPMatrix, so the matrix set through the base setMvpMatrix() moves
 * the geometry.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUFullMirrorFilter extends GPUEffectFilter
{
    public GPUFullMirrorFilter()
    {
        // This vertex shader declares uMVPMatrix, so the base onInit() gets a real location for it
        // and the matrix takes effect.
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                        + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
                        + "{\n" + "    gl_Position = uMVPMatrix * position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}",
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUFullMirrorFilterFragmentShader)
        );
    }

	/**
	 * factorLocation holds the factor uniform location and factor the last factor sent.
	 */
	private int factorLocation;
	/**
	 * Stays zero until a level is set, so a program initialised before setLevel() receives factor
	 * 0.
	 */
	private int factor;

    @Override
    public void onInit() {
        super.onInit();
        factorLocation = GLES20.glGetUniformLocation(getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // super.onInitialized() never replays a level here, because this setLevel() does not store
        // the base level field; this line alone re-sends the factor.
        setInteger(factorLocation, factor);
    }

    /**
     * The factor is sent again in onInitialized(), since factorLocation is a uniform location set in onInit().
     */
    public void setFactor(int factor){
        this.factor = factor;
        setInteger(factorLocation, this.factor);
    }

    /**
     * Overrides the base without calling super, so the level uniform is never set; the level only
     * picks a factor of 1 to 3.
     */
    @Override
    public void setLevel(EffectLevel level) {
        // Any level other than LEVEL_1 to LEVEL_3 leaves both the stored factor and the uniform
        // unchanged.
        switch (level) {
            case LEVEL_1:
                setFactor(1);
                break;

            case LEVEL_2:
                setFactor(2);
                break;

            case LEVEL_3:
                setFactor(3);
                break;

            default:
                break;
        }
    }
}
