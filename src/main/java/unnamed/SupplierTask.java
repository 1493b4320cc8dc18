/*
 * Lazy value supplier whose kind code picks the work. Kind 0 groups the KeyInfo entries of a
 * GroupedItems source by key into a GroupedLookup, keeping insertion order within each key. Any
 * other kind returns an empty ProcessResult array with one slot per CoroutineContext.
 */
package unnamed;

import androidx.collection.MutableObjectList;
import androidx.collection.MutableScatterMap;
import androidx.compose.runtime.JoinedKey;
import androidx.compose.runtime.composer.gapbuffer.KeyInfo;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;

public final class SupplierTask implements ValueSupplier2 {
    public final int kind;
    public final Object source;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                break;
            default:
                // A new array holds only nulls, one slot per context.
                return new ProcessResult[((CoroutineContext[]) this.source).length];
        }
        ArrayList iterable = ((GroupedItems) this.source).items;
        int size = iterable.size();
        MutableScatterMap map = new MutableScatterMap(size);
        int size2 = iterable.size();
        int i = 0;
        while (i < size2) {
            KeyInfo res = (KeyInfo) iterable.get(i);
            i++;
            KeyInfo entry = res;
            Object value = (Object) entry;
            int slot = entry.getKey();
            Object key;
            // Entries with an object key are grouped under a combined key
            if (entry.getObjectKey() != null) {
                key = new JoinedKey(slot, entry.getObjectKey());
            } else {
                key = slot;
            }
            // findInsertIndex returns the slot of an existing key, or the bitwise complement of a
            // free slot when the key is absent, so a negative result means a new key.
            int res2 = map.findInsertIndex(key);
            boolean isMinus = res2 < 0;
            Object obj = isMinus ? null : map.values[res2];
            // The first entry for a key is stored alone, the second turns it into a two-element
            // MutableObjectList, and later ones append, e.g. three entries with key 7 end as one
            // list of all three.
            if (obj != null) {
                if (obj instanceof MutableObjectList) {
                    MutableObjectList bucket = (MutableObjectList) obj;
                    bucket.add(value);
                    value = bucket;
                } else {
                    Object[] shared = SharedArrays.OBJECTS;
                    MutableObjectList res3 = new MutableObjectList(2);
                    res3.add(obj);
                    res3.add(value);
                    value = res3;
                }
            }
            if (isMinus) {
                // Inverting recovers the free slot index, e.g. -5 becomes 4.
                int inv = ~res2;
                map.keys[inv] = key;
                map.values[inv] = value;
            } else {
                map.values[res2] = value;
            }
        }
        return new GroupedLookup(map);
    }

    public SupplierTask(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }
}
