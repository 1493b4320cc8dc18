package unnamed;

import java.util.Map;
import java.util.NoSuchElementException;

/** Map lookups of the Kotlin standard library (MapsKt.getValue). */
public final class MapUtils {
    private MapUtils() {
    }

    /** The value of key in map; a key the map lacks is an error. A key mapped to null gives null. */
    public static Object getValue(Object key, Map map) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }
}
