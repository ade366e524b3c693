/*
 * One GL render pass: it takes matrices, draws an input texture into a framebuffer and reports
 * whether it drew.
 */
package unnamed;

public interface RenderFilter {

    void setMvpMatrix(float[] matrix);

    boolean draw(int inputTexture, int frameBuffer);

    void setTextureMatrix(float[] matrix);

    void release();

    int getWidth();

    int getHeight();
}
