package unnamed;

/**
 * The size stickers are decoded at for the editor's cache.
 */
public final class StickerSizes {
    /**
     * One shared instance, 256 by 256 for every sticker.
     */
    public static final ImageSize DEFAULT = new ImageSize(256, 256);

    private StickerSizes() {
    }
}
