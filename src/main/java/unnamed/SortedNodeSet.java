package unnamed;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Layout nodes waiting for measure or layout, in the order the comparator gives (Compose
 * DepthSortedSet: shallowest first).
 */
public final class SortedNodeSet extends TreeSet<Object> {
    public SortedNodeSet(Comparator<Object> comparator) {
        super(comparator);
    }
}
