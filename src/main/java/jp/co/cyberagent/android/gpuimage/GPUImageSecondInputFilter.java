/*
 * Base for filters that sample a second texture. onInit finds the inputImageTexture2 sampler.
 * Before each draw, the texture in filterSourceTexture2 is bound to unit 3 and the sampler is
 * pointed at that unit. Subclasses fill filterSourceTexture2; the bitmap field is only stored and
 * handed back.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Filter with a second input texture filterSourceTexture2 (uniform inputImageTexture2, on texture unit 3), which a
 * subclass fills from a bitmap or hands in directly.
 */
public class GPUImageSecondInputFilter extends GPUImageFilter {

    /**
     * -1 means there is no second texture yet; while it is -1, draws skip the binding entirely.
     */
    protected int filterSourceTexture2 = -1;
    private int textureUniform2 = -1;
    private Bitmap bitmap;

    public GPUImageSecondInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onInit() {
        super.onInit();
        textureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDrawArraysPre() {
        if (filterSourceTexture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
            // A sampler uniform takes the texture unit number, 3, not the texture id.
            GLES20.glUniform1i(textureUniform2, 3);
        }
    }
}
