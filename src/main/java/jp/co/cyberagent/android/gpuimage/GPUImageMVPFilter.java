/*
 * Base filter whose vertex shader moves the quad by a 4x4 matrix. It also records the output size
 * and a frame buffer id for subclasses to read. The matrix starts as identity. Its uniform is
 * located in onInit and the stored matrix is sent again in onInitialized, so setMvpMatrix may be
 * called before or after the program exists.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImageFilter whose vertex shader applies a model-view-projection matrix mvpMatrix (uMVPMatrix), and
 * which keeps its output size (outputWidth x outputHeight) and the frame buffer it draws into (outputFrameBuffer).
 */
public class GPUImageMVPFilter extends GPUImageFilter {

    /**
     * Multiplies each vertex position by uMVPMatrix and passes the texture coordinate through
     * unchanged, so only geometry moves and sampling is not affected.
     */
    private static final String MVP_VERTEX_SHADER = "uniform mat4 uMVPMatrix;attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Column-major 4x4 matrix, in the layout android.opengl.Matrix uses. setMvpMatrix stores the
     * caller's array itself rather than a copy, so later edits to that array reach the GPU only
     * when the matrix is sent again.
     */
    protected float[] mvpMatrix = new float[16];
    /**
     * Only stored by this class; nothing here binds it.
     */
    protected int outputFrameBuffer;
    protected int outputWidth;
    protected int outputHeight;
    private int mvpMatrixLocation = -1;

    public GPUImageMVPFilter() {
        this(NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageMVPFilter(String fragmentShader) {
        super(MVP_VERTEX_SHADER, fragmentShader);
        // With the identity matrix, a filter whose matrix is never set leaves vertex positions
        // where they are.
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMvpMatrix(mvpMatrix);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        outputWidth = width;
        outputHeight = height;
    }

    public void setMvpMatrix(float[] matrix) {
        // The array is stored before the location check, so onInitialized can send it later if the
        // program does not exist yet.
        mvpMatrix = matrix;
        if (mvpMatrixLocation != -1) {
            setUniformMatrix4f(mvpMatrixLocation, mvpMatrix);
        }
    }

    /**
     * Sets the frame buffer the output goes into.
     */
    public void setOutputFrameBuffer(int frameBuffer) {
        outputFrameBuffer = frameBuffer;
    }
}
