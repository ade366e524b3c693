/*
 * Renders the current frame of a SurfaceHolder's texture into an offscreen framebuffer sized to
 * the clip and reads it back as a Bitmap. renderFrame builds a flip-and-rotate matrix plus a
 * one-shot filter and framebuffer, draws, then frees both. The bitmap comes from the filter's
 * onSizeChanged override, which stores it in renderedBitmap for renderFrame to return.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaClipInfo;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import unnamed.FrameTexture;
import unnamed.VideoFilter;

class SurfaceFrameRenderer {

    /**
     * Set only from the filter callback and returned by renderFrame; it holds the last capture and
     * is null until a capture has run or when allocation fails.
     */
    private Bitmap renderedBitmap;

    private Bitmap captureBitmap(int width, int height) {
        Bitmap bitmap = ImageUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
        // Allocation can fail and return null, in which case the read-back is skipped and null is
        // returned.
        if (bitmap != null) {
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }

        return bitmap;
    }

    Bitmap renderFrame(SurfaceHolder holder) {
        final VideoClipProperty property = holder.getClipProperty();
        final MediaClipInfo info = (MediaClipInfo) property.mData;
        final float[] transformMatrix = new float[16];
        final float[] mvpMatrix = buildTransformMatrix(info);
        // The output size is the clip's file width and height, not swapped for rotation.
        final int width = info.getFileInfo().getWidth();
        final int height = info.getFileInfo().getHeight();
        final VideoFilter filter = createFrameFilter(width, height);
        final FrameTexture renderer = createOffscreenRenderer(width, height);

        // The surface texture's own transform becomes the texture matrix, while mvpMatrix carries
        // the flip and rotation.
        holder.getSurfaceTexture().getTransformMatrix(transformMatrix);
        filter.setTextureMatrix(transformMatrix);
        filter.setMvpMatrix(mvpMatrix);
        filter.draw(holder.getTextureId(), renderer.getFramebufferId());
        // The framebuffer and filter are freed right after drawing, so each call builds and frees
        // its own.
        renderer.destroy();
        filter.release();
        return renderedBitmap;
    }

    private float[] buildTransformMatrix(MediaClipInfo clip) {
        float[] transformMatrix = new float[16];
        MatrixUtils.setIdentity(transformMatrix);
        // Rotating 180° about z and then mirroring x leaves only a y flip: diag(-1,-1) combined
        // with diag(-1,1) gives diag(1,-1).
        MatrixUtils.rotate(transformMatrix, 180.0f, 0.0f, 0.0f, 1.0f);
        MatrixUtils.scale(transformMatrix, -1.0f, 1.0f, 1.0f);

        // The rotation from the file info is applied about the negative z axis; a rotation of 0 is
        // skipped because it would leave the matrix unchanged.
        if (clip.getFileInfo().getRotation() != 0) {
            Matrix.rotateM(transformMatrix, 0, clip.getFileInfo().getRotation(), 0.0f, 0.0f, -1.0f);
        }
        return transformMatrix;
    }

    private FrameTexture createOffscreenRenderer(int width, int height) {
        FrameTexture renderer = new FrameTexture();
        renderer.init(null, width, height);
        return renderer;
    }

    private VideoFilter createFrameFilter(int width, int height) {
        VideoFilter filter = new VideoFilter() {
            @Override
            public void onSizeChanged(int n, int n2) {
                super.onSizeChanged(n, n2);
                // Read back the drawn frame while the framebuffer is still bound
                renderedBitmap = captureBitmap(width, height);
            }
        };
        filter.onInit();
        filter.setSize(width, height);
        return filter;
    }
}
