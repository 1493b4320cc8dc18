package unnamed;

import java.util.Iterator;

/**
 * An iterator over an immutable collection: remove is not supported. kind tells apart the
 * iterators R8 merged into this class.
 */
public abstract class IteratorBase implements Iterator {
    public final int kind;

    public IteratorBase(int kind) {
        this.kind = kind;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
