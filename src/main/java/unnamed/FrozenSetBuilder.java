package unnamed;

import java.util.LinkedHashSet;

/**
 * Collects elements for an immutable set (Guava's ImmutableSet.Builder): null is rejected, a
 * repeated element is kept once, and the set keeps the order of first addition.
 */
public final class FrozenSetBuilder {
    public final LinkedHashSet elements = new LinkedHashSet();

    public FrozenSetBuilder add(Object element) {
        if (element == null) {
            throw new NullPointerException("at index " + elements.size());
        }
        elements.add(element);
        return this;
    }

    public FrozenSet build() {
        Object[] array = elements.toArray();
        switch (array.length) {
            case 0:
                return ArrayFrozenSet.EMPTY;
            case 1:
                return new SingletonFrozenSet(array[0]);
            default:
                return new ArrayFrozenSet(array);
        }
    }
}
