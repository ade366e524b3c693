/*
 * Shared GL program for drawing one texture onto a full-screen quad. Subclasses supply the shaders
 * and the texture target. onInit compiles and links them once and looks up the aPosition,
 * aTextureCoord, uMVPMatrix and uSTMatrix locations, and draw renders into the given framebuffer.
 * drawTexture binds the program, texture, vertex buffer, flipped texture-coordinate buffer and
 * both matrices. It then draws a four-vertex strip and binds framebuffer 0 again. release deletes
 * the program and clears initialized, so onInit can build it anew.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

abstract class TextureProgram extends BaseGlFilter {

    private static final String LOG_TAG = "AbsTextureConverter";

    public static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Zero when compiling or linking failed.
     */
    private int program;

    private int aPositionHandle;
    private int uMVPMatrixHandle;
    private int aTextureCoordHandle;
    private int uSTMatrixHandle;

    abstract String getVertexShader();

    abstract String getFragmentShader();

    abstract int getTextureTarget();

    @Override
    public void onInit() {
        // super.onInit runs before the check, so the buffers are rebuilt on every call while the
        // program is built only once.
        super.onInit();
        if (initialized) {
            return;
        }
        initLocations();
        initialized = true;
    }

    protected void initLocations() {
        program = createProgram(getVertexShader(), getFragmentShader());
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        aTextureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uSTMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        // Program 0 is only logged. The link check below then fails as well, and 0 is returned.
        if (program == 0) {
            Log.e(LOG_TAG, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the error log is printed, the program is deleted and 0 is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(LOG_TAG, "Could not link program: ");
            Log.e(LOG_TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        return program;
    }

    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile failure deletes the shader and returns 0, the value createProgram checks for.
        if (compiled[0] == 0) {
            Log.e(LOG_TAG, "Could not compile shader " + shaderType + ":");
            Log.e(LOG_TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    void checkGlError(String op) {
        int error;
        // GL can hold several error flags, so they are read in a loop until GL_NO_ERROR. Errors
        // are logged, not thrown.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(LOG_TAG, op + ": glError " + error);
        }
    }

    @Override
    public boolean draw(int inputTexture, int outputBuffer) {
        drawFrame(inputTexture, outputBuffer);
        return true;
    }

    protected void drawFrame(int inputTexture, int outputBuffer) {
        // Draws over the full output size; ClipFilter overrides this with a centered square
        // viewport.
        drawTexture(inputTexture, outputBuffer, 0, 0, width, height);
    }

    void drawTexture(int inputTexture, int outputTexture, int destX, int destY, int frameWidth, int frameHeight) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture);
        checkGlError("glBindFramebuffer");

        // The viewport decides where the quad lands. destX and destY may be negative and the size
        // larger than the target, in which case the excess is clipped.
        GLES20.glViewport(destX, destY, frameWidth, frameHeight);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The target comes from the subclass, so the same drawing code serves different texture
        // kinds.
        GLES20.glBindTexture(getTextureTarget(), inputTexture);

        // Reset to position 0, because GL reads a client-side FloatBuffer from its current
        // position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);

        // Texture coordinates come from the flipped buffer rather than textureBuffer.
        GLES20.glVertexAttribPointer(aTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, flippedTextureBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle);

        // Set mvpMatrix
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        // Set textureMatrix
        GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, textureMatrix, 0);

        // Four vertices as a strip give the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(aPositionHandle);
        checkGlError("glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle);
        checkGlError("glDisableVertexAttribArray");

        // onSizeChanged is a hook called after each draw with the current size; the base version
        // does nothing.
        onSizeChanged(width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("glBindTexture");
        // Framebuffer 0 is bound again, so later GL calls don't draw into this pass's target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void release() {
        // Only the GL program is deleted; the vertex and texture buffers stay until onInit
        // replaces them.
        GLES20.glDeleteProgram(program);
        initialized = false;
    }
}
