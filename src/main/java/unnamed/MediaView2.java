/*
 * Joins VideoPlayerCallbacks and TextNode into one type, adding nothing.
 */
package unnamed;

public interface MediaView2 extends VideoPlayerCallbacks, TextNode {
}
