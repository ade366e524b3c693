package unnamed;

/**
 * Binds SimpleStickerPresenter. It adds no methods.
 */
public interface StickerView2 extends BaseStickerView<SimpleStickerPresenter> {

}
