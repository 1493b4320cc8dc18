package unnamed;

import androidx.collection.SparseArrayCompat;

/**
 * androidx.collection's SparseArrayCompat under the name R8 gave it, with the members its callers
 * use under R8's names: c reads an entry (get), a adds one (append). A Lottie composition's
 * markers are held in one.
 */
public final class CompatSparseArray extends SparseArrayCompat {
    public CompatSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    public final Object c(int key) {
        return get(key);
    }

    public final void a(int key, Object value) {
        append(key, value);
    }
}
