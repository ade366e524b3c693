package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jalralin.instashot.videoengine.MediaClipInfo;

/**
 * A clip's picture background as a texture. A colour background has no texture (-1): the
 * frame is cleared to the clip's colour instead.
 */
public class BackgroundRenderer {

    private final Context context;
    private final BitmapTextureRenderer textureRenderer = new BitmapTextureRenderer();
    private String loadedPath;
    private int textureId = -1;
    private float aspectRatio = 1f;

    public BackgroundRenderer(Context context) {
        this.context = context;
    }

    /** Returns the background texture for the clip, or -1 when it has none. */
    public int render(MediaClipInfo clip, int width, int height) {
        String path = clip.getBackgroundPath();
        // A null or empty path means a colour background, so -1.
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        // Decodes only when the path changes; the same path reuses the texture.
        if (!path.equals(loadedPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // loadedPath stays as it was, so the next call tries this path again.
            if (bitmap == null) {
                return -1;
            }
            // Taken before recycle: 1920x1080 gives about 1.78.
            aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            textureId = textureRenderer.loadTexture(bitmap);
            // The pixels live in the texture after the upload, so the bitmap can go.
            bitmap.recycle();
            loadedPath = path;
        }
        return textureId;
    }

    /** Width over height of the last background picture. */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void release() {
        textureRenderer.release();
        textureId = -1;
        loadedPath = null;
    }
}
