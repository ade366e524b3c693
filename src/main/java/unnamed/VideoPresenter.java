package unnamed;

import androidx.annotation.NonNull;

/**
 * Adds nothing to the base sticker presenter.
 */
public class VideoPresenter extends BaseStickerPresenter<VideoView2> {
    public VideoPresenter(@NonNull VideoView2 view) {
        super(view);
    }
}
