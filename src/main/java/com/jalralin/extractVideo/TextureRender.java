/*
 * Draws a decoded video frame from a SurfaceTexture's external OES texture onto a full-screen
 * quad. It can shrink the frame through a chain of framebuffers that halves the size at each
 * level. It then reads the result into an ARGB_8888 bitmap and passes it to
 * ExtractMpegFrames.enqueueRequest, skipping frames that VideoThumbnailCache already holds. The
 * constructor allocates the framebuffers, init builds the two shader programs and, when
 * ExtractMpegFrames reports low RAM, two pixel-pack buffers. drawFrame renders and reads back once
 * per frame, and release frees the GL objects. Every GL call needs a current GL context on the
 * calling thread.
 */
package com.jalralin.extractVideo;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.jalralin.instashot.common.MediaClip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import com.jalralin.instashot.util.FrameBufferUtils;


public class TextureRender {
    /**
     * A full-screen quad in triangle-strip order (bottom left, bottom right, top left, top right);
     * drawTexture draws it as 4 vertices with GL_TRIANGLE_STRIP.
     */
    private final float[] vertexCoords = {
        -1.0f, -1.0f, 0.0f, // bottom left
        1.0f, -1.0f, 0.0f, // bottom right
        -1.0f, 1.0f, 0.0f, // top left
        1.0f, 1.0f, 0.0f, // top right
    };
    /**
     * Texture coordinates in the same corner order as vertexCoords; used as they are for
     * GL_TEXTURE_2D sources.
     */
    private final float[] textureCoordsDefault = {
        0.0f, 0.0f, // bottom left
        1.0f, 0.0f, // bottom right
        0.0f, 1.0f, // top left
        1.0f, 1.0f, // top right
    };
    private final float[] textureCoordsFlipped = {
        0.0f, 1.0f, // bottom left
        1.0f, 1.0f, // bottom right
        0.0f, 0.0f, // top left
        1.0f, 0.0f, // top right
    };

    /**
     * Both matrices are reset to identity on every draw, so the shaders' uMVPMatrix and uSTMatrix
     * have no effect; the OES transform is applied to the coordinates on the CPU instead.
     */
    private float[] mvpMatrix = new float[16];
    private float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private int textureId;
    private ShaderProgram oesProgram;
    private ShaderProgram program2d;
    private int width;
    private int height;
    /**
     * Number of halving steps; the frame read back is (width >> mipLevels) x (height >>
     * mipLevels), and 0 means the frame is read at full size.
     */
    private int mipLevels;
    /**
     * In degrees; computeTexCoords reads it only for 90, 180 and 270, and only below Lollipop.
     */
    private int rotation;

    /**
     * Parallel arrays indexed by mip level: fboIds[i] renders into fboTextures[i], which is the
     * source for level i + 1.
     */
    private int[] fboIds;
    private int[] fboTextures;

    public TextureRender(SurfaceTexture st, int textureId, int width, int height, int mipLevels, int rotation) {
        // Four bytes per float, in native order, as glVertexAttribPointer needs for a direct
        // buffer.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);
        surfaceTexture = st;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.mipLevels = mipLevels;
        this.rotation = rotation;
        if (mipLevels > 0) {
            allocateFramebuffers(mipLevels);
        }
    }

    // 申请 fbo
    private void allocateFramebuffers(int mipLevels) {
        // Any existing framebuffers are released first, so a repeated call does not leak the
        // earlier set.
        if (mipLevels <= 0) {
            return;
        }
        releaseFramebuffers();
        fboIds = new int[mipLevels];
        fboTextures = new int[mipLevels];
        for (int i = 0; i < mipLevels; i++) {
            // level i is (width, height) >> (i + 1)
            int[] fbo = FrameBufferUtils.createFrameBuffer(width >> (i + 1), height >> (i + 1), false);
            // FrameBufferUtils.createFrameBuffer returns the framebuffer id at index 0 and its
            // color texture at index 1. For a 1280x720 source with 2 levels, the sizes are 640x360
            // and then 320x180.
            fboIds[i] = fbo[0];
            fboTextures[i] = fbo[1];
        }
    }

    private void releaseFramebuffers() {
        if (fboTextures != null) {
            GLES20.glDeleteTextures(fboTextures.length, fboTextures, 0);
            fboTextures = null;
        }
        if (fboIds != null) {
            GLES20.glDeleteFramebuffers(fboIds.length, fboIds, 0);
            fboIds = null;
        }
    }

    /**
     * Treats the input as (s, t) pairs and multiplies each by the 4x4 matrix as (s, t, 0, 1),
     * keeping the new x and y. With the identity matrix the pairs come back unchanged; with a
     * matrix that maps t to 1 - t, the pair (0, 0) becomes (0, 1).
     */
    private float[] transformVertices(float[] originalVertices, float[] stMatrix) {
        float[] vertices = new float[originalVertices.length];
        float[] outVec = new float[4];
        float[] inVec = new float[4];
        for(int i = 0; i < originalVertices.length; i+=2){
            inVec[0] = originalVertices[i];
            inVec[1] = originalVertices[i+1];
            inVec[2] = 0;
            inVec[3] = 1;
            Matrix.multiplyMV(outVec, 0, stMatrix, 0, inVec, 0);
            vertices[i] = outVec[0];
            vertices[i + 1] = outVec[1];
        }
        return vertices;
    }

    /**
     * Prepares the object.
     */
    public void init() {
        // Set up the shader programs.
        oesProgram = new ShaderProgram(textureId);
        oesProgram.setup(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n",
            "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n");
        program2d = new ShaderProgram(textureId);
        program2d.setup(GLES20.GL_TEXTURE_2D,
            "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n",
            "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n");

        // Each pixel-pack buffer holds width * height * 4 bytes, one RGBA pixel at full
        // resolution, so a read at any mip level fits. GL_STREAM_READ suits data that is written
        // by GL once and read back by the app.
        if (ExtractMpegFrames.getInstance().isLowRam()) {
            GLES30.glGenBuffers(2, pboIds);
            for (int i = 0; i < 2; i++) {
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(i));
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, (width << 2) * height, null, GLES30.GL_STREAM_READ);
            }
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        }
    }

    public void release() {
        // The pixel-pack buffers exist only when init ran in low-RAM mode, so the same check
        // guards their deletion.
        if (ExtractMpegFrames.getInstance().isLowRam()) {
            GLES30.glDeleteBuffers(2, pboIds);
        }
        releaseFramebuffers();
        if (oesProgram != null) {
            oesProgram.release();
        }
        if (program2d != null) {
            program2d.release();
        }
    }

    public void checkGlError(String op) {
        int error;
        // Throws on the first pending error, so the loop body runs at most once.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("STextureRender", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public static void checkLocation(int location, String label) {
        // GL reports a negative location for a name that the linked program does not expose.
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    private float[] computeTexCoords() {
        Rotation mRotation = Rotation.NORMAL;
        boolean mFlipVertical = false;
        boolean mFlipHorizontal = false;
        // On Lollipop and later the coordinates stay unrotated and unflipped, and only the
        // SurfaceTexture matrix applied later changes them. Below Lollipop, rotations of 90 and
        // 270 also flip both axes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //get rotate deg
            switch (rotation) {
                case 90:
                    mFlipVertical = true;
                    mFlipHorizontal = true;
                    mRotation = Rotation.ROTATION_90;
                    break;
                case 180:
                    mRotation = Rotation.ROTATION_180;
                    break;
                case 270:
                    mFlipVertical = true;
                    mFlipHorizontal = true;
                    mRotation = Rotation.ROTATION_270;
                    break;
            }
        }
        return TextureRotationUtil.getRotation(mRotation, mFlipVertical, mFlipHorizontal);
    }


    private void drawTexture(int textureId, int textureTarget, int width, int height, ShaderProgram shaderProgram, String clipPath, long time, int type) {
        if (shaderProgram == null || vertexBuffer == null || surfaceTexture == null) {
            return;
        }
        // The viewport is set to the target size of the current level, so drawing into a
        // framebuffer half the size fills it exactly.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Draw texture
        checkGlError("onDrawFrame start");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(shaderProgram.programHandle);
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        // 这里需要统一， gl 坐标系统
        vertexBuffer.position(0);
        // A stride of 0 means tightly packed, three floats per vertex for the position and two per
        // vertex for the texture coordinates below.
        GLES20.glVertexAttribPointer(shaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 4*0, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(shaderProgram.positionLocation);
        checkGlError("glEnableVertexAttribArray maPositionHandle");

        // get surfaceTexture transform matrix
        float[] transform = new float[16];
        surfaceTexture.getTransformMatrix(transform);

        // A new direct buffer is allocated on every draw and replaces the previous one.
        textureBuffer = ByteBuffer.allocateDirect(textureCoordsDefault.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

        // The OES texture's coordinates must go through the SurfaceTexture transform. The
        // framebuffer textures of later levels are sampled with the plain coordinates.
        if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES){
            // if OES target, need transform vertex
            textureBuffer.put(transformVertices(computeTexCoords(), transform)).position(0);
        }else{
            textureBuffer.put(textureCoordsDefault).position(0);
        }

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(shaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 4*0, textureBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(shaderProgram.texCoordLocation);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);

        GLES20.glUniformMatrix4fv(shaderProgram.mvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(shaderProgram.texMatrixLocation, 1, false, texMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(shaderProgram.positionLocation);
        GLES20.glDisableVertexAttribArray(shaderProgram.texCoordLocation);
        // Unbinding leaves texture unit 0 clear for the next level's draw, which binds a different
        // target.
        GLES20.glBindTexture(textureTarget, 0);
    }


    /**
     * Returns without drawing if init has not run or the clip is null. The currentClip it stores
     * is the media that saveBuffer attaches to items in low-RAM mode.
     */
    public void drawFrame(MediaClip clip, long time, int type) throws Exception{
        if (clip == null || oesProgram == null || program2d == null) {
            return;
        }
        int textureId = this.textureId;
        String clipPath = clip.getPath();
        currentClip = clip;
        if (mipLevels == 0) {
            // With no mip levels the frame goes to whichever framebuffer is bound at the time of
            // the call, at full size.
            drawTexture(textureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, width, height, oesProgram, clipPath, time, type);
            if (ExtractMpegFrames.getInstance().isLowRam()) {
                readFromPbo(clipPath, time, type);
            } else {
                saveBitmap(clip, time, type);
            }
        } else if (mipLevels > 0) {
            // bind fbo, render width , height

            for (int i = 0; i < mipLevels; i++) {
                // Level i draws into fboIds[i] at size >> (i + 1). Level 0 samples the OES
                // texture; every later level samples the previous level's texture through
                // program2d. The last framebuffer stays bound, so the readback below reads the
                // smallest level.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[i]);
                drawTexture(
                    textureId,
                    i == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                    width >> (i + 1),
                    height >> (i + 1),
                    i == 0 ? oesProgram : program2d,
                    clipPath, time, type
                );
                textureId = fboTextures[i];
            }
            if (ExtractMpegFrames.getInstance().isLowRam()) {
                readFromPbo(clipPath, time, type);
            } else {
                saveBitmap(clip, time, type);
            }
            // Unbound only after the readback, which has to read from the last level's
            // framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * The two indices start different and both flip on every call, so they always name different
     * buffers.
     */
    private int pboWriteIndex = 0;
    private int pboReadIndex = 1;
    private IntBuffer pboIds = IntBuffer.allocate(2);
    private MediaClip currentClip;
    private void readFromPbo(String clipPath, long time, int type) {
        long startTime = System.currentTimeMillis();
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboWriteIndex));
        // The read goes into the buffer at pboWriteIndex, while the buffer at pboReadIndex is
        // mapped next. The mapped buffer therefore holds the pixels read on the previous call; on
        // the first call nothing has yet been read into it.
        ExtractMpegFrames.readPixel(0, 0, width >> mipLevels, height >> mipLevels, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboReadIndex));

        // Maps the full-resolution size of the buffer, while saveBuffer copies only the (width >>
        // mipLevels) x (height >> mipLevels) pixels at its start.
        ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, (width << 2) * height, GLES30.GL_MAP_READ_BIT);
        if (buffer != null) {
            buffer.position(0);
            buffer.order(ByteOrder.nativeOrder());
            saveBuffer(buffer, clipPath, time, type);
            // The buffer must be unmapped before GL can use it again; if mapping returned null,
            // nothing is saved for this call.
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        pboWriteIndex = (pboWriteIndex + 1) % 2;
        pboReadIndex = (pboReadIndex + 1) % 2;
        long endTime = System.currentTimeMillis();
        Log.e("STextureRender", "id = " + Thread.currentThread().getName() + ", readFromPbo duration = " + (endTime - startTime));
    }

    private void saveBuffer(ByteBuffer buffer, String clipPath, long time, int type) {
        // 先查缓存，
        if (type == 1) {
            // small
            if (VideoThumbnailCache.getInstance().isSmallCached(clipPath, time)) {
                return;
            }
        } else {
            // big
            if (VideoThumbnailCache.getInstance().isCached(clipPath, time)) {
                return;
            }
        }
        if(buffer != null ){
            long startTime = System.currentTimeMillis();
            // The size matches the region passed to readPixel: for example 1280x720 with 2 levels
            // gives a 320x180 bitmap. copyPixelsFromBuffer reads RGBA bytes from the current
            // position, which was reset to 0.
            Bitmap bmp = Bitmap.createBitmap(width >> mipLevels, height >> mipLevels, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            long endTime = System.currentTimeMillis();
            Log.e("STextureRender", "id = " + Thread.currentThread().getName() + "， save byteBuffer duration = " + (endTime - startTime));

            ExtractMpegFrames.QueueItem item = new ExtractMpegFrames.QueueItem();
            item.bitmap = bmp;
            item.media = currentClip;
            item.time = time;
            item.width = width >> mipLevels;
            item.height = height >> mipLevels;
            item.mode = type;
            ExtractMpegFrames.getInstance().enqueueRequest(item);
        }
    }

    /**
     * Does nothing when the clip or its info is null, or when the matching cache already holds the
     * frame.
     */
    private void saveBitmap(MediaClip clip, long time, int type) throws Exception {
        if (clip != null && clip.getInfo() != null) {
            String clipPath = clip.getPath();
            // 先查缓存，
            if (type == 1) {
                // small
                if (VideoThumbnailCache.getInstance().isSmallCached(clipPath, time)) {
                    return;
                }
            } else {
                // big
                if (VideoThumbnailCache.getInstance().isCached(clipPath, time)) {
                    return;
                }
            }
            Bitmap bmp = null;
            try {
                // GPUImageNativeLibrary.copyToBitmap fills the bitmap that is created here at the
                // size of the last rendered level.
                bmp = Bitmap.createBitmap(width >> mipLevels, height >> mipLevels, Bitmap.Config.ARGB_8888);
                GPUImageNativeLibrary.copyToBitmap(0, 0, bmp);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                throw new Exception(oom.getMessage());
            } catch (Throwable e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
            ExtractMpegFrames.QueueItem item = new ExtractMpegFrames.QueueItem();
            item.bitmap = bmp;
            item.media = clip;
            item.time = time;
            item.width = width >> mipLevels;
            item.height = height >> mipLevels;
            item.mode = type;
            ExtractMpegFrames.getInstance().enqueueRequest(item);
        }
    }

    /**
     * Holds one linked GL program and the locations of its attributes and uniforms. The texture id
     * is used only when the program is set up for the external OES target.
     */
    private static class ShaderProgram {
        private int textureId;
        private int programHandle;
        private int positionLocation;
        private int texCoordLocation;
        private int mvpLocation;
        private int texMatrixLocation;

        public ShaderProgram(int textureId) {
            this.textureId = textureId;
        }

        public void release() {
            GLES20.glDeleteProgram(programHandle);
        }

        /**
         * On a compile failure the log is printed, the shader is deleted and 0 is returned, which
         * createProgram treats as failure.
         */
        private int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("STextureRender", "Could not compile shader " + shaderType + ":");
                Log.e("STextureRender", " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * Returns 0 if either shader fails to compile or the program fails to link; setup turns
         * that 0 into an exception.
         */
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
            if (program == 0) {
                Log.e("STextureRender", "Could not create program");
            }
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("STextureRender", "Could not link program: ");
                Log.e("STextureRender", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            return program;
        }

        private void checkGlError(String op) {
            int error;
            while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
                Log.e("STextureRender", op + ": glError " + error);
                throw new RuntimeException(op + ": glError " + error);
            }
        }

        /**
         * Deletes any program from an earlier setup before creating the new one, then requires all
         * four names to be present in it.
         */
        private void setup(int textureTarget, String vertexSource, String fragmentSource) {
            // Set up the GL program
            if (programHandle != 0) {
                GLES20.glDeleteProgram(programHandle);
            }
            programHandle = createProgram(vertexSource, fragmentSource);
            if (programHandle == 0) {
                throw new RuntimeException("failed creating program");
            }

            // Get locations of attributes and uniforms
            positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
            checkLocation(positionLocation, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
            checkLocation(texCoordLocation, "aTextureCoord");
            mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
            checkLocation(mvpLocation, "uMVPMatrix");
            texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uSTMatrix");
            checkLocation(texMatrixLocation, "uSTMatrix");

            if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                // Bind the external texture and set its parameters.
                GLES20.glBindTexture(textureTarget, textureId);
                checkGlError("glBindTexture mTextureID");
                // Can't do mipmapping with mediacodec buffer
                GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // Clamp to edge is the only option
                GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameter");
                GLES20.glBindTexture(textureTarget, 0);

                ExtractMpegFrames.getInstance().isLowRam();
            }
        }
    }
}
