package unnamed;

import java.util.Iterator;

/**
 * An iterator over a read-only collection (Kotlin's read-only iterator): remove is not supported.
 * kind tells apart the iterators R8 merged into this class.
 */
public abstract class ReadOnlyIterator implements Iterator {
    public final int kind;

    public ReadOnlyIterator(int kind) {
        this.kind = kind;
    }

    @Override
    public abstract boolean hasNext();

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
