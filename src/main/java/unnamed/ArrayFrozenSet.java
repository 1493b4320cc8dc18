package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An immutable set over an array of distinct, non-null elements, iterated in array order (Guava's
 * RegularImmutableSet).
 */
public final class ArrayFrozenSet extends FrozenSet {
    public static final ArrayFrozenSet EMPTY = new ArrayFrozenSet(ImmutableCollectionBase.EMPTY_ARRAY);

    public final transient Object[] elements;
    public final transient HashSet lookup;

    public ArrayFrozenSet(Object[] elements) {
        this.elements = elements;
        this.lookup = new HashSet(Arrays.asList(elements));
    }

    @Override
    public boolean contains(Object object) {
        return object != null && lookup.contains(object);
    }

    @Override
    public Iterator iterator() {
        return asList().iterator();
    }

    @Override
    public ImmutableListBase asList() {
        return ImmutableListBase.construct(elements.length, elements);
    }

    @Override
    public int size() {
        return elements.length;
    }
}
