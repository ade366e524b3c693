package unnamed;

import com.jalralin.instashot.common.MediaClip;

/**
 * What the background screen's helpers (colour, picture, texture, gradient) ask of its presenter:
 * the clip being edited and a redraw of the preview.
 */
public interface PatternPresenter {
    MediaClip getEditingClip();

    /**
     * Redraws the preview from the clip's current state.
     */
    void refreshFrame();
}
