/*
 * Sticker view contract bound to VideoPresenter, with no methods of its own.
 */
package unnamed;

public interface TwitterStickerView extends BaseStickerView<VideoPresenter> {
}
