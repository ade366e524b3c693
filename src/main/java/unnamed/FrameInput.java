/*
 * One frame handed between render stages: its GL texture, an optional bitmap and the clip it
 * belongs to. copy makes a shallow copy that shares all three objects.
 */
package unnamed;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.MediaClipInfo;

public class FrameInput {
    /**
     * Volatile, so a bitmap stored by one thread is visible to another that reads it.
     */
    public volatile Bitmap bitmap;
    public FrameTexture texture;
    public MediaClipInfo clip;

    public FrameInput copy() {
        FrameInput copied = new FrameInput();
        copied.texture = texture;
        copied.bitmap = bitmap;
        copied.clip = clip;
        return copied;
    }
}
