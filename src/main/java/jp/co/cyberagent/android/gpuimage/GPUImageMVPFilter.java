package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImageFilter whose vertex shader applies a model-view-projection matrix n (uMVPMatrix), and
 * which keeps its output size (k_3 x l_2) and the frame buffer it draws into (e).
 */
public class GPUImageMVPFilter extends GPUImageFilter {

    private static final String MVP_VERTEX_SHADER = "uniform mat4 uMVPMatrix;attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    protected float[] n = new float[16];
    protected int e;
    protected int k_3;
    protected int l_2;
    private int mvpMatrixLocation = -1;

    public GPUImageMVPFilter() {
        this(NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageMVPFilter(String fragmentShader) {
        super(MVP_VERTEX_SHADER, fragmentShader);
        Matrix.setIdentityM(n, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        b(n);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        k_3 = width;
        l_2 = height;
    }

    public void b(float[] matrix) {
        n = matrix;
        if (mvpMatrixLocation != -1) {
            setUniformMatrix4f(mvpMatrixLocation, n);
        }
    }

    /**
     * Sets the frame buffer the output goes into.
     */
    public void a_(int frameBuffer) {
        e = frameBuffer;
    }

    protected void l() {
        runPendingOnDrawTasks();
    }

    protected boolean m() {
        return isInitialized();
    }
}
