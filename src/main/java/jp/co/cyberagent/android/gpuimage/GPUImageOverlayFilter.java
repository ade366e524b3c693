/*
 * Uses an existing texture as the second image, with its own texture coordinates and a mix
 * strength. setRotation builds the second coordinate buffer, and onInit finds the mixturePercent
 * uniform and the inputTextureCoordinate2 attribute. Before each draw, the superclass binds the
 * second texture and this class feeds the coordinates to the attribute. If the shader lacks either
 * name, its location stays -1 and the matching step is skipped.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Overlay: mixes the filtered frame with a second input (the group's own input frame) by
 * mixturePercent, so a strength below 1 lets the unfiltered frame show through.
 */
public class GPUImageOverlayFilter extends GPUImageSecondInputFilter {

    private float mix;
    private int mixLocation = -1;
    private int coordinateAttribute2 = -1;
    /**
     * Direct buffer in native byte order, because glVertexAttribPointer reads client-side arrays
     * that way. A new buffer is made on every setRotation.
     */
    private FloatBuffer coordinates2;

    public GPUImageOverlayFilter() {
        super(GPUImageNativeLibrary.a(ShaderKey.KEY_GPUImageOverlayFilterFragmentShader));
        // Gives the second input an unrotated, unflipped mapping from the start, so coordinates2
        // is never null when a draw reads it.
        setRotation(Rotation.NORMAL, false, false);
    }

    public void setMix(float mixturePercent) {
        mix = mixturePercent;
        if (mixLocation != -1) {
            setFloat(mixLocation, mix);
        }
    }

    /**
     * Takes the texture as the second input; the texture stays the caller's.
     */
    public void setTexture2(int textureId, boolean external) {
        // Only the id is kept. The superclass binds it to unit 3 at each draw, and nothing here
        // creates or deletes it.
        filterSourceTexture2 = textureId;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Four bytes per float; for example, an 8-float coordinate array needs a 32-byte buffer.
        coordinates2 = ByteBuffer.allocateDirect(coordinates.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after put so that GL starts reading at the first coordinate.
        coordinates2.put(coordinates).position(0);
    }

    @Override
    public void onInit() {
        super.onInit();
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
        coordinateAttribute2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMix(mix);
    }

    @Override
    protected void onDrawArraysPre() {
        // The superclass binds the second texture first; the coordinate attribute is set up after
        // it.
        super.onDrawArraysPre();
        if (coordinateAttribute2 != -1) {
            GLES20.glEnableVertexAttribArray(coordinateAttribute2);
            // Rewound before every draw because GL reads from the buffer's current position.
            coordinates2.position(0);
            // Two floats (s, t) per vertex, tightly packed, so the stride is 0.
            GLES20.glVertexAttribPointer(coordinateAttribute2, 2, GLES20.GL_FLOAT, false, 0,
                    coordinates2);
        }
    }
}
