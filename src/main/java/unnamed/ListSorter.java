package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Sorts a mutable list of comparable elements in place, in their natural order (Kotlin's
 * MutableList.sort()).
 */
public final class ListSorter {
    private ListSorter() {
    }

    public static void sort(List list) {
        if (list.size() > 1) {
            Collections.sort(list);
        }
    }
}
