package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * R8-obfuscated list helper: o gives a read-only copy of a list (DefaultValueFactory kind 3 makes
 * its default, an empty list, with it).
 */
public final class ListCopyHelper {
    private ListCopyHelper() {
    }

    public static List o(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
