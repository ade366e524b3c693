/*
 * Common base for sticker presenters, which adds only a fixed tag to the edit presenter it
 * extends.
 */
package unnamed;

import androidx.annotation.NonNull;

public class BaseStickerPresenter<V extends BaseStickerView> extends BaseEditPresenter<V> {
    BaseStickerPresenter(@NonNull V baseView) {
        super(baseView);
    }

    @Override
    public String getTag() {
        return "BaseStickerPresenter";
    }
}
