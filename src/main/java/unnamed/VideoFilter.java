/*
 * Fills in the three hooks of TextureProgram so that it samples a decoder's external OES texture.
 * It reuses the image filter's vertex shader, and only the fragment shader and the texture target
 * differ.
 */
package unnamed;

import android.opengl.GLES11Ext;

/**
 * Draws a decoder's SurfaceTexture (an external OES texture) into a framebuffer.
 */
public class VideoFilter extends TextureProgram {

    /**
     * In GLSL ES the extension directive must come before any other code. Only a
     * samplerExternalOES uniform can read a texture bound to GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    @Override
    String getVertexShader() {
        return ImageFilter.VERTEX_SHADER;
    }

    @Override
    String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
