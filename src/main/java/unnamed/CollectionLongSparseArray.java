package unnamed;

import androidx.collection.LongSparseArray;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * androidx.collection's LongSparseArray under the name R8 gave it, with the members its callers
 * use under R8's names: b reads an entry (get), g removes one (remove), f stores one (put). It is
 * built through the default-argument constructor, with the default capacity.
 */
public final class CollectionLongSparseArray extends LongSparseArray {
    public CollectionLongSparseArray(DefaultConstructorMarker marker) {
        super();
    }

    public final Object b(long key) {
        return get(key);
    }

    public final void g(long key) {
        remove(key);
    }

    public final void f(long key, Object value) {
        put(key, value);
    }
}
