/*
 * Implements every VideoEditListener callback with an empty body, so it can be passed where a
 * listener is required, and a subclass need only override the callbacks it uses.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.jalralin.VideoEditListener;
import com.jalralin.instashot.videoengine.VideoClip;

public class EmptyVideoListener implements VideoEditListener {

    @Override
    public void onReset() {

    }

    @Override
    public void onClipAdded(VideoClip clip) {

    }

    @Override
    public void onClipChanged(VideoClip clip, int oldWidth, int oldHeight, int newWidth, int newHeight) {

    }

    @Override
    public void onClipSelected(@Nullable VideoClip clip) {

    }

    @Override
    public void onClipRemoved(VideoClip clip) {

    }

    @Override
    public void onClipUpdated(VideoClip clip) {

    }
}
