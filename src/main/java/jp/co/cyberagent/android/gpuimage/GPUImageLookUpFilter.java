/*
 * Fills the second input texture from a bitmap passed to setBitmap. The upload is queued with
 * runOnDraw, so the GL calls run on the draw path, and the texture is kept and reused for later
 * bitmaps.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class GPUImageLookUpFilter extends GPUImageSecondInputFilter {

    public GPUImageLookUpFilter() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageLookUpFilterFragmentShader));
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        // The superclass stores the bitmap before the validity check, so getBitmap returns it even
        // when it is null or recycled.
        super.setBitmap(bitmap);

        if (!GPUImageUtils.isBitmapValid(bitmap)) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable may run after the bitmap has changed.
                if (!GPUImageUtils.isBitmapValid(bitmap)) {
                    return;
                }
                // Selects texture unit 3 before the upload, and the existing handle filterSourceTexture2 is passed
                // back in.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The first upload sees -1 and creates the texture. Later uploads overwrite that
                // texture in place, so a new bitmap must be no larger than the first one. recycle
                // is false, so the bitmap stays with the caller.
                filterSourceTexture2 = GPUImageUtils.loadTexture(bitmap, filterSourceTexture2, false);
            }
        });
    }
}
