/*
 * Two-input mask filter. Its fragment shader keeps the first image's colour and alpha, each scaled
 * by one minus the second image's alpha, so a fully opaque mask pixel erases the output. The
 * texture2Matrix location is found in onInit(), the matrix is sent through setTexture2Matrix(),
 * and every draw clears the target before the two-input pass runs.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Two-input filter that darkens the first image by the second's alpha, where the second texture's
 * coordinates are transformed by texture2Matrix first.
 */
public class GPUImageAlphaMaskFilter extends GPUImageTwoInputFilter {

    public GPUImageAlphaMaskFilter() {
        // Worked case: a mask alpha of 0.25 keeps 75 percent, so an opaque white pixel comes out
        // as rgb 0.75 with alpha 0.75. Only x and y of the transformed coordinate are used, with
        // no divide by w.
        super("precision highp float;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                "uniform mat4 texture2Matrix;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "   highp vec4 coordinate = vec4(textureCoordinate2, 0.0, 1.0);\n" +
                "   coordinate = texture2Matrix * coordinate;\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, coordinate.xy);\n" +
                "\n" +
                "   gl_FragColor = vec4(textureColor.rgb * (1.0-textureColor2.a), textureColor.a * (1.0-textureColor2.a));\n" +
                " }");
    }

    /**
     * Starts as all zeros, so a matrix must be set before drawing or the second texture is sampled
     * at one fixed point.
     */
    protected float[] texture2Matrix = new float[16];
    /**
     * Assigned in onInit(); until then it holds the int default 0.
     */
    private int texture2MatrixLocation;

    @Override
    public void onInit() {
        super.onInit();
        texture2MatrixLocation = GLES20.glGetUniformLocation(getProgram(), "texture2Matrix");
    }

    /**
     * Keeps the array passed in, so later edits by the caller change what is stored.
     */
    public void setTexture2Matrix(float[] matrix) {
        this.texture2Matrix = matrix;
        setUniformMatrix4f(texture2MatrixLocation, this.texture2Matrix);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Clears to transparent black first so pixels from earlier frames do not show through
        // where the output has low alpha.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
