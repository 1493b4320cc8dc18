package unnamed;

import java.util.ArrayList;

/**
 * Kind 0 groups GroupedItems entries by key into a GroupedLookup. Any other kind returns an empty
 * ProcessResult array as long as the CoroutineContext array in source.
 */
public final class SupplierTask implements ValueSupplier2 {
    public final int kind;
    public final Object source;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                break;
            default:
                return new ProcessResult[((CoroutineContext[]) this.source).length];
        }
        ArrayList iterable = ((GroupedItems) this.source).items;
        int size = iterable.size();
        Scope map = new Scope(size);
        int size2 = iterable.size();
        int i = 0;
        while (i < size2) {
            KeyedEntry res = (KeyedEntry) iterable.get(i);
            i++;
            KeyedEntry entry = res;
            Object value = (Object) entry;
            int slot = entry.key;
            Object key;
            // Entries with an object key are grouped under a combined key
            if (entry.objectKey != null) {
                key = new JoinedKey(slot, entry.objectKey);
            } else {
                key = slot;
            }
            // A negative result is the bitwise complement of the insertion slot, so -3 means
            // insert at slot 2.
            int res2 = map.findIndex(key);
            boolean isMinus = res2 < 0;
            Object obj = isMinus ? null : map.values[res2];
            // The first entry for a key is stored bare. A second one wraps both in an
            // ObjectBucket, and later ones are appended to that bucket.
            if (obj != null) {
                if (obj instanceof ObjectBucket) {
                    ObjectBucket bucket = (ObjectBucket) obj;
                    bucket.add((Object) value);
                    value = bucket;
                } else {
                    Object[] shared = SharedArrays.OBJECTS;
                    ObjectBucket res3 = new ObjectBucket(2);
                    res3.add(obj);
                    res3.add((Object) value);
                    value = res3;
                }
            }
            if (isMinus) {
                int inv = ~res2;
                map.keys[inv] = key;
                map.values[inv] = value;
            } else {
                map.values[res2] = value;
            }
        }
        return new GroupedLookup(map);
    }

    public SupplierTask(int kind, Object obj) {
        this.kind = kind;
        this.source = obj;
    }
}
