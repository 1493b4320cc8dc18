/*
 * A KeyValueMap over a flat entries array. BY_KEY orders by the value IndexedMapper(5) extracts,
 * and copyAsList wraps a copy of the entries in an ObjectPair.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class SortedList extends KeyValueMap implements ListCopyableMap {
    public static final Comparator BY_KEY = Comparator.comparing(new IndexedMapper(5));

    public final ObjectPair copyAsList() {
        // new ArrayList copies the asList view, so changing the returned list leaves entries
        // untouched.
        return new ObjectPair(new ArrayList(Arrays.asList(entries)));
    }

    public SortedList(Object[] entries) {
        super(entries);
    }

    public SortedList(Object[] entries, Comparator comparator) {
        super(entries, comparator);
    }

    public static final SortedList EMPTY;
    static {
        // The list is empty, so the two-element branch is skipped and the loop runs zero times.
        // EMPTY therefore wraps a zero-length array ordered by BY_KEY.
        ArrayList array = new ArrayList<>();
        int size = array.size();
        SortedList value;
        if (size == 2 && array.get(0) != null) {
            value = new SortedList(array.toArray());
        } else {
            Object[] elements = array.toArray();
            for (int index=0; index<elements.length; index+=2) {
                Entry entry = (Entry) elements[index];
                // Even slots hold Entry objects, and an entry with an empty key is nulled.
                if (entry != null && entry.key.isEmpty()) elements[index] = null;
            }
            value = new SortedList(elements, BY_KEY);
        }
        EMPTY = value;
    }
}
