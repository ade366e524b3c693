/*
 * Sticker panel contract for StickerPresenter: progress, saved state, title and content check,
 * plus the edit-mode query, apply logging, re-editing an item at a time and opening the animation
 * panel.
 */
package unnamed;

import android.os.Bundle;

public interface StickerView extends BaseStickerView<StickerPresenter> {
    void showProgress(long percent, int speed);

    void saveState(Bundle outState);

    void setTitle(String title);

    boolean hasContent();

    // ---- what StickerPresenter asks of the sticker panel

    boolean isVideoEdit();
    void logApplyEvent(String result);
    void reeditItem(long timestampUs, int itemIndex);
    void showAnimationFragment(android.os.Bundle args);
}
