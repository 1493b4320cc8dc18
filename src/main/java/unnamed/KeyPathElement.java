package unnamed;

import java.util.ArrayList;

/**
 * An element that a Lottie key path can name (Lottie's KeyPathElement): resolveKeyPath adds to
 * accumulator the key paths, from currentPartialKeyPath, that resolve to this element.
 */
public interface KeyPathElement {
    String getName();

    void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath);
}
