package unnamed;

import java.util.AbstractSet;

/**
 * Base of the live set views over a map's entries or keys (Kotlin's AbstractMutableSet, as the
 * map builder's views extend it).
 */
public abstract class BaseCollection extends AbstractSet {
    /** The int is the extra argument R8 gives the constructors it merges; it carries nothing. */
    public BaseCollection(int merged) {
    }
}
