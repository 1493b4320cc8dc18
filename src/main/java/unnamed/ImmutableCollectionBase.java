package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Guava's ImmutableCollection: a collection whose mutators all throw
 * UnsupportedOperationException. Collections backed by an array expose it (backingArray, with the
 * range arrayStart to arrayEnd) so copies can take it at once; a view of part of another
 * collection says so with isView.
 */
public abstract class ImmutableCollectionBase extends AbstractCollection implements Serializable {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /** Copies the elements into dst from index 0 and returns how many were copied. */
    public int copyIntoArray(Object[] dst) {
        int i = 0;
        for (Object element : this) {
            dst[i++] = element;
        }
        return i;
    }

    /** The elements as an immutable list, in iteration order. */
    public ImmutableListBase asImmutableList() {
        Object[] elements = toArray();
        return ImmutableListBase.construct(elements.length, elements);
    }

    /** Whether this collection is a view of part of a larger one, which a copy must not keep. */
    public boolean isView() {
        return false;
    }

    public boolean isPartialView() {
        return isView();
    }

    /** The array that holds the elements, or null when there is none. */
    public Object[] backingArray() {
        return null;
    }

    public int arrayStart() {
        throw new UnsupportedOperationException();
    }

    public int arrayEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
