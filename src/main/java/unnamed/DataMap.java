/*
 * Keyed map of values whose equality compares array values element by element, with a hashCode
 * that agrees with it. Both constructors copy the given entries into a new HashMap, so later
 * changes to the source map do not reach this one. EMPTY is built from an empty map and passed to
 * ComposeCompositionHelper.validate before it is published.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class DataMap {
    public static final DataMap EMPTY;
    public final HashMap values;

    static {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        DataMap dataMap = new DataMap(linkedHashMap);
        ComposeCompositionHelper.validate(dataMap);
        EMPTY = dataMap;
    }

    public DataMap(DataMap other) {
        other.getClass();
        this.values = new HashMap(other.values);
    }

    public DataMap(LinkedHashMap values) {
        values.getClass();
        this.values = new HashMap(values);
    }

    /**
     * Returns null both for a missing key and for a value of another type.
     */
    public final String getString(String key) {
        Object value = this.values.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * True only when the key maps to a String; a missing key, a null value or a non-String value
     * gives false.
     */
    public final boolean hasString(String key) {
        Object value = this.values.get(key);
        return value != null && (value instanceof String);
    }

    public final boolean equals(Object object) {
        if (this != object) {
            if (object == null || !DataMap.class.equals(object.getClass())) {
                return false;
            }
            HashMap hashMap = this.values;
            HashMap otherValues = ((DataMap) object).values;
            Set<String> keySet = hashMap.keySet();
            // The key sets must match first, so the loop below can look up every key in both maps.
            if (!Intrinsics.areEqual(keySet, otherValues.keySet())) {
                return false;
            }
            for (String key : keySet) {
                Object value = hashMap.get(key);
                Object otherValue = otherValues.get(key);
                // Nulls match only each other, and two Object[] values compare with deepEquals, so
                // two separate arrays holding "a" are equal. Everything else uses equals, and
                // primitive arrays such as int[] are not Object[], so they compare by identity.
                boolean same = (value == null || otherValue == null) ? value == otherValue : ((value instanceof Object[]) && (otherValue instanceof Object[])) ? Arrays.deepEquals((Object[]) value, (Object[]) otherValue) : value.equals(otherValue);
                if (!same) {
                    return false;
                }
            }
        }
        return true;
    }

    public final int hashCode() {
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            Object value = entry.getValue();
            // Array values hash as key hash XOR deepHashCode, in line with deepEquals above. Other
            // entries use Map.Entry.hashCode, which is key hash XOR value hash. The sum does not
            // depend on HashMap iteration order.
            i += value instanceof Object[] ? Objects.hashCode(entry.getKey()) ^ Arrays.deepHashCode((Object[]) value) : entry.hashCode();
        }
        return i * 31;
    }

    public final String toString() {
        return StringFormatter.concat(new StringBuilder("Data {"),
                JoinHelper.joinToString((Iterable) this.values.entrySet(), null, null, null, new ValueFormatter(1), 31), "}");
    }
}
