package unnamed;

/**
 * Binds SimpleStickerPresenter. It adds no methods.
 */
public interface CloudStickerView extends BaseStickerView<SimpleStickerPresenter> {

}
