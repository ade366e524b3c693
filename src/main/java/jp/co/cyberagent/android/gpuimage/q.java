package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class q extends l
{
    public q()
    {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\n"
                        + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                        + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
                        + "{\n" + "    gl_Position = uMVPMatrix * position;\n"
                        + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}",
                GPUImageNativeLibrary.a(bd.KEY_GPUHotLineFilterFragmentShader)
        );
    }

	private int a;
    private int b;

    @Override
    public void a(){
        super.a();
        // Lower levels pair a slower speed with a larger value, for example LEVEL_1 sends 0.75 and
        // 5.0.
        a = GLES20.glGetUniformLocation(p(), "speed");
        b = GLES20.glGetUniformLocation(p(), "value");
    }

    @Override
    public void b(){
        super.b();
    }

    /**
     * Replaces the base handler, so the base level uniform is not written here.
     */
    @Override
    public void a(c level) {
        switch (level) {
            case LEVEL_1:
                a(a,0.75f);
                a(b,5.0f);
                break;

            case LEVEL_2:
                a(a,1.75f);
                a(b,4.0f);
                break;

            case LEVEL_3:
                a(a,2.75f);
                a(b,3.0f);
                break;

            default:
                break;
        }
    }
}
