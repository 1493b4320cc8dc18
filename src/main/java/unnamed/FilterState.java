package unnamed;

import java.util.Iterator;

/**
 * Where a NodeFilter.filter run stands in its scope's nodes: the nodes not looked at yet and how
 * many were kept so far.
 */
public final class FilterState {
    public final Iterator remaining;
    public int kept;

    public FilterState(Iterator remaining) {
        this.remaining = remaining;
    }
}
