package unnamed;

import java.util.Comparator;

/**
 * Keys and values alternating in one array (key at even positions, its value after it). The
 * comparator constructor orders the pairs by key.
 */
public final class KeyValueArray {
    /** Orders keys by their content; null keys go last. */
    public static final Comparator KEY_COMPARATOR = (a, b) -> {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return ((TableKey) a).content.compareTo(((TableKey) b).content);
    };

    public final Object[] items;

    public KeyValueArray(Object[] items) {
        this.items = items;
    }

    public KeyValueArray(Object[] items, Comparator keyComparator) {
        // Insertion sort of the pairs by key, keeping each value beside its key.
        for (int i = 2; i + 1 < items.length; i += 2) {
            Object key = items[i];
            Object value = items[i + 1];
            int j = i - 2;
            while (j >= 0 && keyComparator.compare(items[j], key) > 0) {
                items[j + 2] = items[j];
                items[j + 3] = items[j + 1];
                j -= 2;
            }
            items[j + 2] = key;
            items[j + 3] = value;
        }
        this.items = items;
    }
}
