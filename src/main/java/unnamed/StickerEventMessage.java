package unnamed;

/**
 * Posted when the stickers and texts on the video changed.
 */
public class StickerEventMessage {
}
