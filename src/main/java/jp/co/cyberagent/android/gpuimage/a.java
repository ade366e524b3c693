/*
 * GPUImage filter with two render paths. In mode 0 it draws the input straight to the output with
 * the MVP matrix. In other modes it renders the input with that matrix into a small offscreen
 * framebuffer, runs that through d into a second framebuffer, then stretches the result to the
 * output with an identity matrix. Mode -1, the initial value, draws nothing. h() sets the
 * offscreen size from the mode and output aspect ratio on each output size change, and f()
 * rebuilds the framebuffer pair on the GL thread.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class a extends GPUImageMVPFilter {
    /**
     * o holds the two framebuffer ids and p their textures, at matching indexes, created in f()
     * and deleted in g().
     */
    private int[] o;
    private int[] p;
    private b v;

    /**
     * The offscreen size stays unset until h() runs from onOutputSizeChanged(width, height).
     */
    private int a_11 = Integer.MAX_VALUE;
    private int b = Integer.MAX_VALUE;

    private int t = -1;

    private GPUImageIntensityFilter d = new GPUImageIntensityFilter();
    private GPUImageMVPFilter c = new GPUImageMVPFilter();

    /**
     * q and r feed the later passes with fixed cube and unrotated texture coordinates instead of
     * the caller's buffers.
     */
    private final FloatBuffer q;
    private final FloatBuffer r;
    private final FloatBuffer s;
    private float[] u;

    public a() {
        q = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        q.put(GPUImageRenderer.CUBE).position(0);

        r = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        r.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        float[] flipTexture = TextureRotationUtil.getRotation(
                Rotation.NORMAL,
                false,
                true);
        s = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        s.put(flipTexture).position(0);

        u = new float[16];
        Matrix.setIdentityM(u, 0);
    }

    private void c(int width, int height) {
        a_11 = width;
        b = height;

        // Deferred to the draw thread because f() issues GLES20 calls; it reads a_11 and b when it
        // runs, so it sees the aspect adjustment h() makes after this call.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                f();
            }
        });
    }

    public void a(float intensity) {
        d.setIntensity(intensity);
    }

    public int c() {
        return a_11;
    }

    public int d() {
        return b;
    }

    @Override
    public void onInit() {
        super.onInit();

        d.ifNeedInit();
        c.ifNeedInit();
    }

    @Override
    public void onDestroy() {
        c.destroy();
        d.destroy();
        g();

        if (v != null) {
            v.a();
            v = null;
        }

        super.onDestroy();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // super runs first so that outputWidth and outputHeight, which h() reads, hold the new
        // size; d then gets the offscreen size, not the output size.
        super.onOutputSizeChanged(width, height);
        c.onOutputSizeChanged(width, height);
        h();
        d.onOutputSizeChanged(a_11, b);
    }

    private void f() {
        // Deleting the previous pair first keeps repeated size changes from piling up GL objects.
        g();

        o = new int[2];
        p = new int[2];

        for (int i = 0; i < 2; i++) {
            int[] result = GPUImageUtils.createFrameBuffer(a_11, b, false);

            o[i] = result[0];
            p[i] = result[1];
        }
    }

    private void g() {
        // Nulling the arrays makes a repeated call do nothing and makes onDraw skip the offscreen
        // path.
        if (p != null) {
            GLES20.glDeleteTextures(p.length, p, 0);
            p = null;
        }

        if (o != null) {
            GLES20.glDeleteFramebuffers(o.length, o, 0);
            o = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pending tasks run first so that a framebuffer rebuild queued by c() completes before the
        // null checks below.
        runPendingOnDrawTasks();

        if (!isInitialized() || t == -1) {
            return;
        }

        if (t != 0) {
            if (o == null || p == null) {
                return;
            }
        }

        if (v != null) {
            // When v is set, the id returned by its a(int) replaces the input texture for both
            // paths.
            textureId = v.a(textureId);
        }

        // mode 0 draws the input directly; other modes render it through both offscreen framebuffers first
        if (t != 0) {
            GLES20.glViewport(0, 0, a_11, b);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, o[0]);
            GLES20.glClearColor(0, 0, 0, 0);

            // The first pass draws the caller's texture into o[0] at the offscreen size; d then
            // reads p[0] and writes into o[1].
            c.setMvpMatrix(mvpMatrix);
            c.onDraw(textureId, cubeBuffer, textureBuffer);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, o[1]);
            GLES20.glClearColor(0, 0, 0, 0);

            d.setOutputFrameBuffer(o[1]);
            d.onDraw(p[0], q, r);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        if (t != 0) {
            // The identity matrix is used here because mvpMatrix was already applied in the first pass.
            c.setMvpMatrix(u);
            c.onDraw(p[1], q, r);
        } else {
            c.setMvpMatrix(mvpMatrix);
            c.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    public void a(int mode) {
        // The mode takes effect on the next onOutputSizeChanged(width, height), which calls h() to
        // resize the buffers.
        this.t = mode;
    }

    private void h() {
        switch (t) {
            case -1:
                c(256, 256);
                break;
            case 0:
                c(256, 256);
                break;
            case 1:
                c(256, 256);
                break;
            case 2:
                c(64, 64);
                break;
            case 3:
                c(12, 12);
                break;
            case 4:
                c(6, 6);
                break;
            case 5:
                c(512, 512);
                break;
            // Unlisted modes keep the previous size and queue no rebuild.
            default:
                break;
        }

        // stretch the offscreen size to the output aspect ratio
        float ratio = (float) outputWidth / (float) outputHeight;

        // Only one side grows: mode 2 on a 1080 by 1920 output gives ratio 0.5625, so b becomes
        // round(64 / 0.5625) = 114 and a_11 stays 64.
        if (ratio > 1) {
            a_11 = Math.round(b * ratio);
        } else {
            b = Math.round(a_11 / ratio);
        }
    }

    public void a(b v) {
        this.v = v;
    }
}
