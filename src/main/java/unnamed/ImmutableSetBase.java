package unnamed;

import java.util.Set;

/**
 * Guava's ImmutableSet: an immutable collection without duplicates, equal to any set with the
 * same elements.
 */
public abstract class ImmutableSetBase extends ImmutableCollectionBase implements Set {

    /** The elements as a list, in iteration order. */
    public ImmutableListBase asList() {
        return asImmutableList();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Set)) {
            return false;
        }
        Set that = (Set) other;
        return size() == that.size() && containsAll(that);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Object element : this) {
            hash += element != null ? element.hashCode() : 0;
        }
        return hash;
    }
}
