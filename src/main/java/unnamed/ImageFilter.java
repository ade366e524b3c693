/*
 * Supplies TextureProgram with a plain 2D-texture program: positions go through uMVPMatrix,
 * texture coordinates through uSTMatrix, and each fragment is the sampled texel unchanged.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Draws a 2D texture through the MVP and texture matrices; the chain's resize and clip passes.
 */
public class ImageFilter extends TextureProgram {

    /**
     * Package-visible, unlike the fragment shader; only the xy of the transformed texture
     * coordinate reaches the fragment stage.
     */
    static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    @Override
    String getVertexShader() {
        return VERTEX_SHADER;
    }

    @Override
    String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    int getTextureTarget() {
        // Matches the sampler2D uniform of the fragment shader.
        return GLES20.GL_TEXTURE_2D;
    }
}
