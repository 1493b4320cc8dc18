package unnamed;

import java.util.LinkedHashMap;

import kotlin.collections.MapsKt;

/** Kotlin's mapOf over the project's pairs ({@link Pair2}): keys keep their order, a later pair wins. */
public final class OptionalUtils {

    public static LinkedHashMap mapOf(Pair2... pairs) {
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(pairs.length));
        for (Pair2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** Same as mapOf. */
    public static LinkedHashMap mapOfPairs(Pair2[] pairs) {
        return mapOf(pairs);
    }
}
