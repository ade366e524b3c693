/*
 * Turns one clip's frame into a view-sized texture in two passes. renderClip runs the frame, or a
 * bitmap uploaded by the shared mix renderer, through an OffscreenRenderer configured for the
 * clip's crop, filter, rotation and view size. applyEffects then draws that result with the MV
 * renderer over a background texture into a pooled output. The clip from the last input is kept in
 * a field that applyEffects reads, so render must run the two passes in that order. setSize
 * supplies the view size both passes use, and that size starts at zero.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.instashot.renderer.BackgroundRenderer;
import com.jalralin.instashot.renderer.BitmapTextureRenderer;
import com.jalralin.instashot.renderer.GPUVideoMVRender;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.videoengine.MediaClipInfo;

public class ClipRenderer {

    private Context context;
    private OffscreenRenderer offscreenRenderer;
    private TextureAllocator texturePool;

    private GPUVideoMVRender mvRender;

    private int viewWidth, viewHeight;
    /**
     * Set by renderClip from each input and read afterwards by applyEffects; the last clip
     * rendered wins.
     */
    private volatile MediaClipInfo clip;

    private BackgroundRenderer backgroundRenderer;
    /**
     * Reused each frame; setAspectMatrix resets it to identity before scaling, so no scale carries
     * over between frames.
     */
    private float[] transformMatrix = new float[16];
    private BitmapTextureRenderer mixRenderer;

    public ClipRenderer(Context context, TextureAllocator texturePool, BitmapTextureRenderer mixRenderer, BackgroundRenderer backgroundRenderer) {
        this.context = context;
        this.texturePool = texturePool;
        this.mixRenderer = mixRenderer;
        this.backgroundRenderer = backgroundRenderer;
    }

    private FrameTexture renderClip(FrameInput input, long timestamp) {
        FrameTexture pFrame = input.texture;
        if (pFrame == null)
            return null;
        this.clip = input.clip;
        final int degree = clip.getRotation();
        // The smaller view side, e.g. 1080 for a 1080x1920 view, is what the offscreen renderer is
        // configured with.
        final int videoViewSize = Math.min(viewWidth, viewHeight);

        // When frame size, view size, rotation, crop or filter no longer match, the old renderer
        // is released and rebuilt below with the new values.
        if (offscreenRenderer != null)
            if (offscreenRenderer.needsRebuild(pFrame.getWidth(), pFrame.getHeight(), videoViewSize, degree, clip.getCropProperty(), clip.getFilterProperty())) {
                offscreenRenderer.release();
                offscreenRenderer = null;
            }

        if (offscreenRenderer == null) {
            offscreenRenderer = new OffscreenRenderer(texturePool);
            offscreenRenderer.configure(pFrame.getWidth(), pFrame.getHeight(), videoViewSize, degree,
                    clip.getCropProperty(), clip.getFilterProperty(), false);
        }

        final float[] mtx = new float[16];
        // Copied so the rotation below changes only this frame's local matrix and not the clip's
        // own array.
        System.arraycopy(clip.getMatrix(), 0, mtx, 0, mtx.length);
        int inTexId;
        if (input.bitmap != null && mixRenderer != null) {
            inTexId = mixRenderer.loadTexture(input.bitmap);
            // A 180-degree turn about the X axis flips the uploaded bitmap's Y direction; the
            // video branch's 0-degree turn leaves the matrix as it was.
            Matrix.rotateM(mtx, 0, 180f, 1, 0, 0);
        } else {
            Matrix.rotateM(mtx, 0, 0f, 1, 0, 0);
            inTexId = pFrame.getTextureId();
        }
        try {
            // Divides by 1,000,000, so a timestamp of 2,500,000 reaches the filter as 2.5.
            clip.getFilterProperty().setFrameTime(timestamp / 1000000f);
            offscreenRenderer.updateEffect(clip.getFilterProperty());
            // On any exception the stack trace is printed and null is returned, which render
            // passes on as no frame.
            return offscreenRenderer.process(inTexId, mtx, MatrixUtils.identityMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private FrameTexture applyEffects(FrameTexture input) {
        // Created lazily on first use, then kept; only its sizes and draw parameters are reset per
        // frame.
        if (mvRender == null) {
            mvRender = new GPUVideoMVRender(context);
            mvRender.setFlip(false);
            mvRender.init();
        }

        mvRender.setOutputSize(viewWidth, viewHeight);
        mvRender.setInputSize(offscreenRenderer.getScaledWidth(), offscreenRenderer.getScaledHeight());
        int backgroundTexture = backgroundRenderer.render(clip,  viewWidth,  viewHeight);
        // With a background texture the background renderer's ratio is used, otherwise the
        // offscreen output's scaled width over height.
        setAspectMatrix(viewWidth, viewHeight, getAspectRatio(backgroundTexture));
        mvRender.setDrawParams(clip, transformMatrix, backgroundTexture);

        try {
            FrameTexture output = texturePool.obtain(viewWidth, viewHeight);
            mvRender.setFramebuffer(output.getFramebufferId());

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebufferId());
            // A texture id of -1 skips drawing and leaves the output as the pool handed it over.
            if (input.getTextureId() != -1) {
                mvRender.draw(input.getTextureId());
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The input texture goes back to the pool once drawn; the caller owns the returned
            // output.
            input.recycle();

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private float getAspectRatio(int mColorChangeRenderer) {
        if(mColorChangeRenderer != -1) {
            return backgroundRenderer.getAspectRatio();
        }
        return (float) offscreenRenderer.getScaledWidth() / offscreenRenderer.getScaledHeight();
    }

    /**
     * Scales the draw so content keeps its ratio on the surface: for a 1080x1920 surface (ratio
     * 0.5625) and 16:9 content (1.778), normalizeRatio is about 0.316, so X is scaled by about
     * 3.16; for content ratio 0.5, normalizeRatio is 1.125 and Y is scaled by 1.125.
     */
    private void setAspectMatrix(float videoSurfaceWidth, float videoSurfaceHeight, float ratio) {
        MatrixUtils.setIdentity(transformMatrix);
        float surfaceRatio = videoSurfaceWidth / videoSurfaceHeight;
        float normalizeRatio = surfaceRatio / ratio;
        if (normalizeRatio <= 1) {
            MatrixUtils.scale(transformMatrix, 1 / normalizeRatio, 1, 1);
        } else {
            MatrixUtils.scale(transformMatrix, 1, normalizeRatio, 1);
        }
    }

    public FrameTexture render(FrameInput input, long timestamp) {
        final FrameTexture pFrame = renderClip(input, timestamp);
        if (pFrame == null)
            return null;

        return applyEffects(pFrame);
    }

    /**
     * Only the offscreen renderer is released here; the next renderClip builds a new one.
     */
    public void release() {
        if (offscreenRenderer != null) {
            offscreenRenderer.release();
            offscreenRenderer = null;
        }
    }

    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }
}
