package unnamed;

/**
 * A node that a key path can reach: resolveKeyPath collects the matching paths and
 * addValueCallback takes a value callback for a property (Lottie's key path element contract).
 */
public interface VideoPlayerCallbacks extends com.airbnb.lottie.model.KeyPathElement {
}
