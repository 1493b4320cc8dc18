package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The empty map of alignment lines that a layout reports when it has none (Kotlin's EmptyMap);
 * EMPTY, DEFAULT and DEFAULT_ALIGNMENT are the one instance.
 */
public final class PlacementAlignment extends AbstractMap {
    public static final PlacementAlignment EMPTY = new PlacementAlignment();
    public static final PlacementAlignment DEFAULT = EMPTY;
    public static final PlacementAlignment DEFAULT_ALIGNMENT = EMPTY;

    private PlacementAlignment() {}

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }
}
