package unnamed;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import com.jalralin.instashot.common.MediaClip;

/**
 * What the freeze-frame helper (VideoFreezeDelegate) asks of the editor's presenter: the player's
 * state and position, a grab of the frame shown, and the player following the clips it inserts.
 */
public interface FreezePresenter {
    void applyFreezeAt(int clipIndex, long timeUs, boolean forcePlay);

    long getCurrentPosition();

    int getState();

    /**
     * Hands the frame currently shown to callback.
     */
    void requestFrame(Consumer<Bitmap> callback);

    void setFrameOffset(int clipIndex, long offsetUs);

    /**
     * Lets the player follow clip, which was inserted at index.
     */
    void updateFrameAt(MediaClip clip, int index);
}
