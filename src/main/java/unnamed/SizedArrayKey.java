/*
 * A key that pairs an array class with a size; instances are handed back to their ArrayKeyPool for
 * reuse.
 */
package unnamed;

public final class SizedArrayKey implements PooledEntry {
    public final ArrayKeyPool pool;
    public int size;
    public Class arrayClass;

    public SizedArrayKey(ArrayKeyPool arrayKeyPool) {
        this.pool = arrayKeyPool;
    }

    @Override
    public final void returnToPool() {
        this.pool.offer(this);
    }

    public final boolean equals(Object other) {
        if (!(other instanceof SizedArrayKey)) {
            return false;
        }
        SizedArrayKey sizedArrayKey = (SizedArrayKey) other;
        // Classes are compared by identity, so two keys match only when both the size and the very
        // same class agree.
        return this.size == sizedArrayKey.size && this.arrayClass == sizedArrayKey.arrayClass;
    }

    public final int hashCode() {
        // Size times 31 plus the class hash, or 0 for a null class; size 4 with no class gives
        // 124.
        int i = this.size * 31;
        Class cls = this.arrayClass;
        return i + (cls != null ? cls.hashCode() : 0);
    }

    public final String toString() {
        return "Key{size=" + this.size + "array=" + this.arrayClass + "}";
    }
}
