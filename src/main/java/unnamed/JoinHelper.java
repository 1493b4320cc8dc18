package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin collection helpers called with their default-argument masks.
 */
public final class JoinHelper {
    private JoinHelper() {}

    /**
     * Kotlin's joinToString. Bits of defaults that are set leave an argument at its default: 1 the
     * separator (", "), 2 the prefix, 4 the postfix (both ""), 32 the transform (none); bits 8 and
     * 16 (limit and truncation) are always at their defaults here.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return CollectionsKt.joinToString(items,
                (defaults & 1) != 0 ? ", " : separator,
                (defaults & 2) != 0 ? "" : prefix,
                (defaults & 4) != 0 ? "" : postfix,
                -1, "...",
                (defaults & 32) != 0 ? null : transform);
    }

    /** The first element, or null for an empty list. */
    public static Object firstOrNull(java.util.List list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whether items holds element (Kotlin's Iterable.contains). */
    public static boolean contains(Iterable items, Object element) {
        return CollectionsKt.contains(items, element);
    }
}
