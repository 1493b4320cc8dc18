/*
 * Resolves a setting string for an entry by searching its sections in the fixed order android,
 * app, all. It reads the key, or the "default" fallback, from the first section present.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.List;
import java.util.Map;

public final class SettingsResolver {

    public static final List lookupKeys;
    public static final SettingsResolver INSTANCE = new SettingsResolver();

    static {
        String[] keys = new String[3];
        keys[0] = "android";
        keys[1] = "app";
        keys[2] = "all";

        lookupKeys = CollectionsKt.listOf(keys);
    }

    private SettingsResolver() {
    }

    public static String resolveValue(CardId entry, LookupSource item) {
        // item must be a LookupKeySource, or this cast throws ClassCastException.
        String key = ((LookupKeySource) item).getKey();

        // The first section found ends the search even without the key or "default", giving null;
        // e.g. with app {default=x} and all {k=y}, key k yields x.
        for (String name : (List<String>) lookupKeys) {
            Map<String, Map<String, String>> outerMap = entry.sections;

            if (outerMap.containsKey(name)) {
                Map<String, String> innerMap = outerMap.get(name);

                // Falls back to the "default" entry when the key has no value of its own
                String actualKey = innerMap.containsKey(key) ? key : "default";

                return innerMap.get(actualKey);
            }
        }

        return null;
    }
}
