package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class GPUImageLookUpFilter extends GPUImageSecondInputFilter {

    public GPUImageLookUpFilter() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageLookUpFilterFragmentShader));
    }

    @Override
    public void a(final Bitmap bitmap) {
        super.a(bitmap);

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
                // Selects texture unit 3 before the upload, and the existing handle d is passed
                // back in.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                d = GPUImageUtils.loadTexture(bitmap, d, false);
            }
        });
    }
}
