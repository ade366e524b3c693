package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUFullMirrorFilter extends GPUEffectFilter
{
    public GPUFullMirrorFilter()
    {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                        + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
                        + "{\n" + "    gl_Position = uMVPMatrix * position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}",
                GPUImageNativeLibrary.a(ShaderKey.KEY_GPUFullMirrorFilterFragmentShader)
        );
    }

	/**
	 * b holds the factor uniform location and a the last factor sent.
	 */
	private int b;
	private int a;

    @Override
    public void onInit() {
        super.onInit();
        b = GLES20.glGetUniformLocation(getProgram(), "factor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setInteger(b, a);
    }

    /**
     * The factor is sent again in onInitialized(), since b is a uniform location set in onInit().
     */
    public void b(int factor){
        this.a = factor;
        setInteger(b, this.a);
    }

    /**
     * Overrides the base without calling super, so the level uniform is never set; the level only
     * picks a factor of 1 to 3.
     */
    @Override
    public void setLevel(EffectLevel level) {
        switch (level) {
            case LEVEL_1:
                b(1);
                break;

            case LEVEL_2:
                b(2);
                break;

            case LEVEL_3:
                b(3);
                break;

            default:
                break;
        }
    }
}
