package unnamed;

/**
 * A record that the recorder's database stores under a name (new videos and screenshots, split
 * video parts, RTMP servers).
 */
public interface NamedItem {
    String getName();

    /** The key the item is looked up by; its name unless the item has a key of its own. */
    default String getKey() {
        return getName();
    }
}
