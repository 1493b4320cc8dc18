/*
 * Maps long keys to objects through two parallel arrays kept sorted by key and searched with
 * ArrayHelpers.searchSorted, whose negative result the code reads as the complement of the
 * insertion point. Deletion only swaps the value for the DatabaseChanges.REMOVED marker and raises
 * needsGc. size(), keyAt, valueAt, indexOfKey and a put into full arrays later squeeze the marked
 * slots out in one pass. Only the first size slots are live, and slots past size are never read.
 */
package unnamed;

import java.util.Arrays;

public final class LongSparseArray2 implements Cloneable {

    /**
     * True while at least one slot below size holds the REMOVED marker and a compaction pass is
     * owed.
     */
    public boolean needsGc;
    /**
     * Slot count in use, including slots marked REMOVED until the next compaction; size() gives
     * the live count.
     */
    public int size;
    public long[] keys;
    public Object[] values;

    /**
     * Rounds the requested entry count, at 8 bytes per slot, up to the first (2^n - 12) bytes for
     * n from 4 to 31, then divides back by 8; for 10 entries, 80 bytes first fits 116 (n = 7),
     * giving 14 slots. Zero capacity uses the shared empty arrays, so the first put grows them.
     */
    public LongSparseArray2(int capacity) {
        if (capacity == 0) {
            keys = ArrayHelpers.EMPTY_LONG_ARRAY;
            values = ArrayHelpers.EMPTY_OBJECT_ARRAY;
        } else {
            int totalBytes = capacity * 8;
            int initialCapacity = 4;
            while (true) {
                if (initialCapacity >= 32) {
                    initialCapacity = totalBytes;
                    break;
                }
                int roundedSize = (1 << initialCapacity) - 12;
                if (totalBytes <= roundedSize) {
                    initialCapacity = roundedSize;
                    break;
                }
                initialCapacity++;
            }
            int arraySize = initialCapacity / 8;
            keys = new long[arraySize];
            values = new Object[arraySize];
        }
    }

    /**
     * The argument is ignored; the map starts with room for 10 entries, which rounds to 14 slots.
     */
    public LongSparseArray2(Object obj) {
        this(10);
    }

    /**
     * Nulls the values so they can be collected but leaves the keys in place; those keys are never
     * read once size is 0.
     */
    public void clear() {
        int count = size;
        Object[] valueArray = values;
        for (int i = 0; i < count; i++) {
            valueArray[i] = (Object) null;
        }
        size = 0;
        needsGc = false;
    }

    /**
     * Does not compact: a slot marked REMOVED is still found by the search and is reported as
     * null, the same as a missing key.
     */
    public Object get(long key) {
        Object value = null;
        int index = ArrayHelpers.searchSorted(keys, size, key);
        if (index >= 0 && values[index] != DatabaseChanges.REMOVED) {
            value = values[index];
        }
        return value;
    }

    /**
     * Compacts first so the returned index matches keyAt and valueAt; a negative result means the
     * key is absent.
     */
    public int indexOfKey(long key) {
        if (needsGc) {
            int count = size;
            long[] keyArray = keys;
            Object[] valueArray = values;
            int writeIndex = 0;
            // Keeps live entries in order, sliding each down to writeIndex and nulling the value
            // slot it left; with keys 1, 2, 3 and 2 removed, 3 moves to index 1 and size becomes
            // 2.
            for (int i = 0; i < count; i++) {
                Object value = valueArray[i];
                if (value != DatabaseChanges.REMOVED) {
                    if (i != writeIndex) {
                        keyArray[writeIndex] = keyArray[i];
                        valueArray[writeIndex] = value;
                        valueArray[i] = (Object) null;
                    }
                    writeIndex++;
                }
            }
            needsGc = false;
            size = writeIndex;
        }
        return ArrayHelpers.searchSorted(keys, size, key);
    }

    /**
     * Copies both arrays so puts and deletes on the clone leave this map alone; the stored value
     * objects themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        LongSparseArray2 sparseArray = (LongSparseArray2) super.clone();
        sparseArray.keys = keys.clone();
        sparseArray.values = values.clone();
        return sparseArray;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * The index is a position in key order after compaction; out-of-range indexes go to
     * Checks.fail, and 0 is returned should that call return.
     */
    public long keyAt(int i) {
        if (i < 0 || i >= size) {
            Checks.fail(StringFormatter.concat("Expected index to be within 0..size()-1, but was ", i));
            return 0L;
        }
        if (needsGc) {
            int count = size;
            long[] keyArray = keys;
            Object[] valueArray = values;
            int writeIndex = 0;
            for (int readIndex = 0; readIndex < count; readIndex++) {
                Object value = valueArray[readIndex];
                if (value != DatabaseChanges.REMOVED) {
                    if (readIndex != writeIndex) {
                        keyArray[writeIndex] = keyArray[readIndex];
                        valueArray[writeIndex] = value;
                        valueArray[readIndex] = (Object) null;
                    }
                    writeIndex++;
                }
            }
            needsGc = false;
            size = writeIndex;
        }
        return keys[i];
    }

    /**
     * Overwrites the value of an existing key, which also revives a key marked REMOVED; otherwise
     * inserts at the sorted position.
     */
    public void put(long key, Object value) {
        Object deleted = DatabaseChanges.REMOVED;
        int i = ArrayHelpers.searchSorted(keys, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }

        int insertIndex = ~i;
        // If the slot where the key belongs holds a removed entry, it is reused in place: the new
        // key sorts between the same neighbours, so order holds without any shifting.
        if (insertIndex < size && values[insertIndex] == deleted) {
            keys[insertIndex] = key;
            values[insertIndex] = value;
            return;
        }
        int idx;
        // Compaction runs here only when the arrays are full; it moves entries, so the insertion
        // point is searched again afterwards.
        if (needsGc && size >= keys.length) {
            int count = size;
            long[] keyArray = keys;
            Object[] valueArray = values;
            int writeIndex = 0;
            for (int readIndex = 0; readIndex < count; readIndex++) {
                Object current = valueArray[readIndex];
                if (current != deleted) {
                    if (readIndex != writeIndex) {
                        keyArray[writeIndex] = keyArray[readIndex];
                        valueArray[writeIndex] = current;
                        valueArray[readIndex] = (Object) null;
                    }
                    writeIndex++;
                }
            }
            needsGc = false;
            size = writeIndex;
            idx = ~ArrayHelpers.searchSorted(keys, size, key);
        } else {
            idx = insertIndex;
        }
        if (size >= keys.length) {
            // Growth uses the constructor's rounding for one more entry: 14 full slots need 120
            // bytes, which first fits 244 (n = 8), giving 30 slots.
            int totalBytes = (size + 1) * 8;
            int capacity = 4;
            while (true) {
                if (capacity >= 32) {
                    capacity = totalBytes;
                    break;
                }
                int roundedSize = (1 << capacity) - 12;
                if (totalBytes <= roundedSize) {
                    capacity = roundedSize;
                    break;
                }
                capacity++;
            }
            int arraySize = capacity / 8;

            keys = Arrays.copyOf(keys, arraySize);

            values = Arrays.copyOf(values, arraySize);

        }
        // Shifts the entries from idx up by one place in both arrays to open the slot; skipped
        // when appending at the end.
        if (size - idx != 0) {

            ArrayCopyHelper.copyLongs(keys, keys, idx + 1, idx, size);

            ArrayCopyHelper.copyObjects(idx + 1, idx, size, values, values);

        }
        keys[idx] = key;
        values[idx] = value;
        size = size + 1;
    }

    public void delete(long key) {
        int index = ArrayHelpers.searchSorted(keys, size, key);
        if (index >= 0) {
            Object value = values[index];
            Object deleted = DatabaseChanges.REMOVED;
            if (value != deleted) {
                values[index] = deleted;
                needsGc = true;
            }
        }
    }

    /**
     * Compacts before answering, so the count excludes removed entries.
     */
    public int size() {
        if (needsGc) {
            int count = size;
            long[] keyArray = keys;
            Object[] valueArray = values;
            int writeIndex = 0;
            for (int i = 0; i < count; i++) {
                Object value = valueArray[i];
                if (value != DatabaseChanges.REMOVED) {
                    if (i != writeIndex) {
                        keyArray[writeIndex] = keyArray[i];
                        valueArray[writeIndex] = value;
                        valueArray[i] = (Object) null;
                    }
                    writeIndex++;
                }
            }
            needsGc = false;
            size = writeIndex;
        }
        return size;
    }

    /**
     * Follows the same index rules as keyAt; out-of-range indexes return null should Checks.fail
     * return.
     */
    public Object valueAt(int i) {
        if (i < 0 || i >= size) {
            Checks.fail(StringFormatter.concat("Expected index to be within 0..size()-1, but was ", i));
            return null;
        }
        if (needsGc) {
            int count = size;
            long[] keyArray = keys;
            Object[] valueArray = values;
            int writeIndex = 0;
            for (int readIndex = 0; readIndex < count; readIndex++) {
                Object value = valueArray[readIndex];
                if (value != DatabaseChanges.REMOVED) {
                    if (readIndex != writeIndex) {
                        keyArray[writeIndex] = keyArray[readIndex];
                        valueArray[writeIndex] = value;
                        valueArray[readIndex] = (Object) null;
                    }
                    writeIndex++;
                }
            }
            needsGc = false;
            size = writeIndex;
        }
        return values[i];
    }

    public String toString() {
        // Calling size() compacts first, so the loop below reads only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder stringBuilder = new StringBuilder(size * 28);
        stringBuilder.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(keyAt(i));
            stringBuilder.append('=');
            Object valueAt = valueAt(i);
            // A map stored inside itself prints as a marker instead of recursing into its own
            // toString.
            if (valueAt != this) {
                stringBuilder.append(valueAt);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
