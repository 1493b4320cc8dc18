/*
 * Read-only map over one flat array in which each key sits at an even index with its value right
 * after it, plus an optional open-addressed index table for lookups. get probes that index table
 * by mixed hash, or compares directly when the map holds one entry. containsKey and getOrDefault
 * build on get, while containsValue, keySet, values, entrySet, equals, hashCode and toString use
 * key, value and entry views over the same array, cached on first use. Every mutator throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class HashedImmutableMap implements Map, Serializable {
    /**
     * EMPTY has size 0 and no index table, so get returns null for every key without probing.
     */
    public static final HashedImmutableMap EMPTY = new HashedImmutableMap(0, null, new Object[0]);
    // table holds keys and values alternately; hashTable is a byte[], short[] or int[] open-addressed
    // table of key indices into table, whose empty slots hold 0xFF, 0xFFFF or -1.
    public final transient Object hashTable;
    public final transient Object[] table;
    public final transient int size;
    /**
     * The three view caches are filled on first use and the same object is returned afterward.
     */
    public transient EntrySetView entrySetCache;
    public transient KeySetView keySetCache;
    public transient AlternatingList valuesCache;

    public HashedImmutableMap(int size, Object hashTable, Object[] objects) {
        this.hashTable = hashTable;
        this.table = objects;
        this.size = size;
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean containsKey(Object key) {
        // Goes through get, so a key counts as present only when its mapped value is non-null.
        return get(key) != null;
    }

    @Override
    public final boolean containsValue(Object value) {
        AlternatingList values = this.valuesCache;
        if (values == null) {
            Object[] objects = this.table;
            // Offset 1 selects the odd value slots; the list is stored in valuesCache and shared
            // with values().
            values = new AlternatingList(objects, 1, this.size);
            this.valuesCache = values;
        }
        return values.contains(value);
    }

    @Override
    public final Set entrySet() {
        EntrySetView entrySet = this.entrySetCache;
        if (entrySet != null) {
            return entrySet;
        }
        EntrySetView newEntrySet = new EntrySetView(this, this.table, this.size);
        this.entrySetCache = newEntrySet;
        return newEntrySet;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            Map map = (Map) object;
            Set set = entrySet();
            Set set2 = map.entrySet();
            // Equality compares entry sets, so any Map holding the same key-value pairs is equal
            // whatever its class.
            return set.equals(set2);
        }
        return false;
    }

    @Override
    public final Object get(Object object) {
        Object result;
        found:
        {
            notFound:
            {
                // A null key never matches and falls through to the null result.
                if (object != null) {
                    Object[] entries = this.table;
                    // With exactly one entry the lone key in slot 0 is compared directly, without
                    // the index table, and its value is read from slot 1.
                    if (this.size == 1) {
                        if (entries[0].equals(object)) {
                            result = entries[1];
                            // getClass() throws NullPointerException when that lone value is null.
                            result.getClass();
                            break found;
                        }
                    } else if (this.hashTable != null) {
                        if ((this.hashTable instanceof byte[])) {
                            byte[] table2 = (byte[])this.hashTable;
                            // Masking by length minus one wraps the probe index, treating the
                            // table as a power-of-two ring; the probe then moves one slot at a
                            // time until a match or an empty slot.
                            int mask = table2.length - 1;
                            int index = HashUtils.mixHash(object.hashCode());
                            while (true) {
                                index &= mask;
                                // & 0xff reads the byte as 0 to 255, so 255 serves as the empty
                                // mark and stored key indices stay below it.
                                int valueIndex = table2[index] & 0xff;
                                if (valueIndex == 255) {
                                    break;
                                }
                                if (object.equals(entries[valueIndex])) {
                                    // Key indices are even, so valueIndex ^ 1 is the slot right
                                    // after the key: a key at index 4 has its value at index 5.
                                    result = entries[valueIndex ^ 1];
                                    break found;
                                }
                                index++;
                            }
                        } else if ((this.hashTable instanceof short[])) {
                            short[] table2 = (short[])this.hashTable;
                            int mask = table2.length - 1;
                            int index = HashUtils.mixHash(object.hashCode());
                            while (true) {
                                index &= mask;
                                // Same linear probe with 16-bit slots read as 0 to 65535, where
                                // 65535 marks an empty slot.
                                int valueIndex = table2[index] & 0xffff;
                                if (valueIndex == 65535) {
                                    break;
                                }
                                if (object.equals(entries[valueIndex])) {
                                    result = entries[valueIndex ^ 1];
                                    break found;
                                }
                                index++;
                            }
                        } else {
                            int[] table2 = (int[])this.hashTable;
                            int mask = table2.length - 1;
                            int index = HashUtils.mixHash(object.hashCode());
                            while (true) {
                                index &= mask;
                                // Int slots are read as they are, with -1 marking an empty slot.
                                int valueIndex = table2[index];
                                if (valueIndex == -1) {
                                    break;
                                }
                                if (object.equals(entries[valueIndex])) {
                                    result = entries[valueIndex ^ 1];
                                    break found;
                                }
                                index++;
                            }
                        }
                    }
                }
            }
            result = null;
        }
        if (result == null) {
            return null;
        }
        return result;
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public final int hashCode() {
        // Sums the hash codes of all entries, so two maps with the same pairs hash alike
        // regardless of iteration order.
        EntrySetView set = this.entrySetCache;
        if (set == null) {
            set = new EntrySetView(this, this.table, this.size);
            this.entrySetCache = set;
        }
        Iterator it = set.iterator();
        int h = 0;
        while (it.hasNext()) {
            Object entry = it.next();
            h += entry != null ? entry.hashCode() : 0;
            h = ~~h;
        }
        return h;
    }

    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public final Set keySet() {
        KeySetView keySet = this.keySetCache;
        if (keySet != null) {
            return keySet;
        }
        Object[] objects = this.table;
        // Offset 0 selects the even key slots of the shared array.
        AlternatingList keys = new AlternatingList(objects, 0, this.size);
        KeySetView newKeySet = new KeySetView(this, keys);
        this.keySetCache = newKeySet;
        return newKeySet;
    }

    @Override
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final String toString() {
        int size = this.size;
        if (size < 0) {
            // A negative size is reported with this message and the method returns null instead of
            // a string.
            KotlinPreconditions.h(StringFormatter.concat("size cannot be negative but was: ", size));
            return null;
        }
        // Capacity assumes about 8 characters per entry, computed in long so it cannot overflow
        // and capped at 2^30: 3 entries start at 24.
        StringBuilder builder = new StringBuilder((int) Math.min(size * 8L, 1073741824L));
        builder.append('{');
        boolean notFirst = false;
        // Entries print in the entry iterator's order as key=value joined by a comma and space,
        // for example {a=1, b=2}.
        ReadOnlyIterator entries = (ReadOnlyIterator) ((EntrySetView) entrySet()).iterator();
        while (true) {
            ListWindowIterator iterator = (ListWindowIterator) entries;
            if (!iterator.hasNext()) {
                builder.append('}');
                return builder.toString();
            }
            Object next = iterator.next();
            if (notFirst) {
                builder.append(", ");
            }
            notFirst = true;
            builder.append(((Map.Entry) next).getKey());
            builder.append('=');
            builder.append(((Map.Entry) next).getValue());
        }
    }

    @Override
    public final Collection values() {
        AlternatingList values = this.valuesCache;
        if (values != null) {
            return values;
        }
        Object[] objects = this.table;
        // Built lazily like keySet, and shared with containsValue through valuesCache.
        AlternatingList newValues = new AlternatingList(objects, 1, this.size);
        this.valuesCache = newValues;
        return newValues;
    }
}
