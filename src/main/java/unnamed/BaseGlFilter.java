/*
 * Base for the GL render passes. It holds an output size and two 4x4 matrices, a
 * model-view-projection matrix and a texture matrix, which both start as identity. After onInit it
 * also holds three direct float buffers: a full-screen quad and two sets of texture coordinates
 * for it. Subclasses draw with these buffers and matrices. The base draw returns false, which the
 * chain in OffscreenRenderer reads as "nothing drawn". The matrix setters copy into the arrays the
 * filter owns, so the caller can reuse its own array afterwards.
 */
package unnamed;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class BaseGlFilter implements RenderFilter {

    private final LinkedList<Runnable> runOnDraw =
            new LinkedList<>();

    /**
     * Full-viewport quad in clip space, ordered bottom-left, bottom-right, top-left, top-right so
     * that a four-vertex triangle strip covers it with two triangles.
     */
    private static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    protected int width;
    protected int height;
    FloatBuffer vertexBuffer;
    FloatBuffer textureBuffer;
    FloatBuffer flippedTextureBuffer;
    boolean initialized;

    float[] mvpMatrix;
    float[] textureMatrix;

    BaseGlFilter() {
        // Start with identity matrices
        mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);

        textureMatrix = new float[16];
        Matrix.setIdentityM(textureMatrix, 0);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setMvpMatrix(float[] mvpMatrix) {
        // Copies exactly 16 floats into the array the filter already owns. A shorter source array
        // makes System.arraycopy throw, and a longer one is cut to 16.
        System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, this.mvpMatrix.length);
    }

    @Override
    public void setTextureMatrix(float[] textureMatrix) {
        System.arraycopy(textureMatrix, 0, this.textureMatrix, 0, this.textureMatrix.length);
    }

    public void onInit() {
        // Four bytes per float. Native byte order is what GL needs for client-side vertex arrays,
        // and resetting the position to 0 lets GL read from the first value.
        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(
                Rotation.NORMAL,
                false,
                false)).position(0);

        // The same coordinates with the last (vertical flip) flag set. TextureProgram and
        // EffectFilter bind this buffer when drawing.
        flippedTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.clear();
        flippedTextureBuffer.put(TextureRotationUtil.getRotation(
                Rotation.NORMAL,
                false,
                true)).position(0);
    }

    public void onSizeChanged(int width, int height) {

    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean draw(int inputTexture, int frameBuffer) {
        // Draws nothing and reports false, so a chain keeps its previous output.
        return false;
    }

    @Override
    public void release() {

    }
}
