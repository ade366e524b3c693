package unnamed;

import androidx.annotation.NonNull;

/**
 * Presenter for StickerView2, with no behavior beyond the base.
 */
public class SimpleStickerPresenter extends BaseStickerPresenter<StickerView2> {
    public SimpleStickerPresenter(@NonNull StickerView2 baseView) {
        super(baseView);
    }
}
