package unnamed;

import androidx.annotation.NonNull;

/**
 * Presenter for CloudStickerView, with no behavior beyond the base.
 */
public class SimpleStickerPresenter extends BaseStickerPresenter<CloudStickerView> {
    public SimpleStickerPresenter(@NonNull CloudStickerView baseView) {
        super(baseView);
    }
}
