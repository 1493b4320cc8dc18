/*
 * Stores a map as one flat array of alternating keys and values; equality, hashing, size,
 * iteration and printing all work directly on that array. The array constructor keeps entries
 * exactly as given. The comparator constructor sorts the pairs by key with a stable merge sort and
 * then compacts them in the same array. That compaction drops null keys and null values and keeps
 * the last of any duplicate keys.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BiConsumer;

public abstract class KeyValueMap {
    /**
     * Even indices hold keys, and the following odd index holds that key's value.
     */
    public final Object[] entries;
    /**
     * Lazily computed hash, where 0 means not yet computed.
     */
    public int cachedHash;

    public KeyValueMap(Object[] entries) {
        this.entries = entries;
    }

    /**
     * Sorts and compacts the caller's kvList array itself, using the copy only as scratch space,
     * so the caller's array is reordered afterwards.
     */
    public KeyValueMap(Object[] kvList, Comparator c) {
        // Every loop below steps by two and reads index i+1, so an odd length would leave a key
        // without a value.
        Checks.require("You must provide an even number of key/value pair arguments.", kvList.length % 2 == 0);
        if (kvList.length != 0) {
            Object[] out = new Object[kvList.length];
            System.arraycopy(kvList, 0, out, 0, kvList.length);
            KeyValueMap.mergeSort(out, 0, kvList.length, kvList, c);
            // Compact the sorted pairs: null keys are skipped, a repeated key replaces the
            // previous pair and a null value removes it.
            Object prevKey = null;
            int dstIdx = 0;
            // Example: (b,1),(a,2),(b,null) sorts to (a,2),(b,1),(b,null); a is written at 0 and b
            // at 2, then the second b moves dstIdx back to 2 and its null value is skipped,
            // leaving [a,2].
            for (int srcIdx = 0; srcIdx < kvList.length; srcIdx += 2) {
                Object key = kvList[srcIdx];
                Object value = kvList[srcIdx + 1];
                if (key == null) continue;
                if (prevKey != null && c.compare(key, prevKey) == 0) {
                    dstIdx -= 2;
                }
                if (value == null) {
                    // Clearing prevKey stops a later equal key from stepping back over the pair
                    // kept before the removed one: (a,1),(b,1),(b,null),(b,3) ends as [a,1,b,3].
                    prevKey = null;
                    continue;
                }
                kvList[dstIdx++] = key;
                kvList[dstIdx++] = value;
                prevKey = key;
            }
            // A new, shorter array is made only when pairs were dropped.
            if (kvList.length != dstIdx) {
                Object[] trimmed = new Object[dstIdx];
                System.arraycopy(kvList, 0, trimmed, 0, dstIdx);
                kvList = trimmed;
            }
        }
        this.entries = kvList;
    }

    // Stable merge sort of key/value pairs by key, alternating between the two arrays; null keys sort first.
    public static void mergeSort(Object[] data, int start, int end, Object[] out, Comparator c) {
        if (end - start > 2) {
            // Rounds the midpoint down to an even index so no pair is split; for start 0 and end 6
            // the middle is 2, giving one pair on the left and two on the right.
            int middle = (end + start) / 4 * 2;
            // Each half is sorted into data, with out as scratch, and single pairs are left
            // untouched, so both arrays must start with the same contents, as the constructor's
            // copy ensures.
            KeyValueMap.mergeSort(out, start, middle, data, c);
            KeyValueMap.mergeSort(out, middle, end, data, c);
            int leftCursor = start;
            int rightCursor = middle;
            for (int i = start; i < end; i += 2) {
                // On a tie the left pair wins, which keeps equal keys in input order and lets the
                // constructor keep the last duplicate.
                if (leftCursor < middle - 1 && (rightCursor >= end - 1
                        || (data[leftCursor] == null
                                ? (data[rightCursor] == null ? 0 : -1)
                                : (data[rightCursor] == null ? 1 : c.compare(data[leftCursor], data[rightCursor]))) <= 0)) {
                    out[i] = data[leftCursor];
                    out[i + 1] = data[leftCursor + 1];
                    leftCursor += 2;
                    continue;
                }
                out[i] = data[rightCursor];
                out[i + 1] = data[rightCursor + 1];
                rightCursor += 2;
            }
        }
    }

    @Override
    public final boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof KeyValueMap)) {
            return false;
        }
        KeyValueMap other = (KeyValueMap)anObject;
        // Order matters, so the same pairs in a different order are unequal, and the subclass is
        // not compared.
        return Arrays.equals(this.entries, other.entries);
    }

    public final void forEach(BiConsumer bic) {
        // A null consumer is ignored.
        if (bic != null) {
            for (int i = 0; i < this.entries.length; i += 2) {
                bic.accept(this.entries[i], this.entries[i + 1]);
            }
        }
    }

    @Override
    public final int hashCode() {
        int h = this.cachedHash;
        if (h == 0) {
            // For an empty map Arrays.hashCode gives 1, so the hash is 1 ^ 1000003 = 1000002.
            h = Arrays.hashCode(this.entries) ^ 1000003;
            this.cachedHash = h;
        }
        return h;
    }

    public final boolean isEmpty() {
        return this.entries.length == 0;
    }

    public final int size() {
        return this.entries.length / 2;
    }

    @Override
    public final String toString() {
        StringBuilder accum = new StringBuilder("{");
        for (int i = 0; i < this.entries.length; i += 2) {
            Object value = this.entries[i + 1];
            // String values are quoted, so a map of a to 1 and b to x prints as {a=1, b="x"}.
            String valueStr = value instanceof String ? MiscUtils.appendStringAndChar(new StringBuilder("\""), (String)value, '\"') : value.toString();
            accum.append(this.entries[i]).append("=").append(valueStr).append(", ");
        }
        // Drops the trailing comma and space; an empty map prints {}.
        if (accum.length() > 1) {
            accum.setLength(accum.length() - 2);
        }
        accum.append("}");
        return accum.toString();
    }
}
