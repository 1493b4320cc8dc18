package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by the values a map holds for them; kind picks the order of the values: 2 natural
 * order reversed, highest value first (Guava's sortKeysByValue with Ordering.natural().reverse()).
 */
public final class ValueOrderComparator implements Comparator {
    public final int kind;
    public final Map map;

    public ValueOrderComparator(int kind, Map map) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public int compare(Object left, Object right) {
        switch (kind) {
            case 2:
                return ((Comparable) map.get(right)).compareTo(map.get(left));
            default:
                throw new IllegalArgumentException("Unknown value order " + kind);
        }
    }
}
