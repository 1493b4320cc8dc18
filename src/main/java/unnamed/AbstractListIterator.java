package unnamed;

import java.util.ListIterator;

/**
 * A read-only list iterator by position (kotlinx.collections.immutable AbstractListIterator): k is
 * the index next() returns, size the end.
 */
public abstract class AbstractListIterator implements ListIterator {
    public int k;
    public final int size;

    public AbstractListIterator(int index, int size) {
        this.k = index;
        this.size = size;
    }

    @Override
    public boolean hasNext() {
        return k < size;
    }

    @Override
    public boolean hasPrevious() {
        return k > 0;
    }

    @Override
    public int nextIndex() {
        return k;
    }

    @Override
    public int previousIndex() {
        return k - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
