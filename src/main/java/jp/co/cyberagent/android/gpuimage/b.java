package jp.co.cyberagent.android.gpuimage;

/**
 * A step that turns a's input texture into another texture before a's passes; a() releases it.
 */
public interface b {

    /**
     * Returns the texture to use from here on; it may differ from textureId.
     */
    int a(int textureId);

    void a();
}
