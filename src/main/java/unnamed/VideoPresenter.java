package unnamed;

import androidx.annotation.NonNull;

/**
 * BaseStickerPresenter for TwitterStickerView views that only passes the view up.
 */
public class VideoPresenter extends BaseStickerPresenter<TwitterStickerView> {
    public VideoPresenter(@NonNull TwitterStickerView view) {
        super(view);
    }
}
