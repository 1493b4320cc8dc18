/*
 * Abstract base for immutable random-access lists built on size and get. Every mutator throws
 * UnsupportedOperationException. copyOf reuses immutable inputs and otherwise copies the input
 * while rejecting nulls. subList returns this list, the shared empty list or an offset view, and
 * iteration goes through IndexedListIterator. Lookups and hashing assume there are no null
 * elements, a rule the copying path enforces.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

public abstract class ImmutableListBase extends ImmutableCollectionBase implements List, RandomAccess {
    /**
     * Shared position-0 iterator that listIterator hands out for every empty list.
     */
    public static final IndexedListIterator EMPTY_LIST_ITERATOR = new IndexedListIterator(ArrayImmutableList.EMPTY, 0);

    /**
     * A count of 0 always gives the shared EMPTY list; any other count builds an
     * ArrayImmutableList from n and elements.
     */
    public static ArrayImmutableList construct(int n, Object[] elements) {
        if (n == 0) {
            return ArrayImmutableList.EMPTY;
        }
        return new ArrayImmutableList(n, elements);
    }

    public static ImmutableListBase copyOf(List elements) {
        if (elements instanceof ImmutableCollectionBase) {
            // An immutable input that is a partial view is flattened through toArray and rebuilt,
            // so the result has its own array; any other immutable input is returned unchanged.
            ImmutableListBase list = ((ImmutableCollectionBase) elements).asImmutableList();
            if (list.isPartialView()) {
                Object[] copy = list.toArray(ImmutableCollectionBase.EMPTY_ARRAY);
                return construct(copy.length, copy);
            }
            return list;

        }
        // Other lists are snapshotted with toArray and scanned; the first null throws with a
        // message naming its index, for example index 1 for [a, null].
        Object[] array = elements.toArray();
        int length = array.length;

        for (int i = 0; i < length; ++i) {
            if (array[i] == null) {
                ThrowingHelpers.throwNullPointer(StringFormatter.concat("at index ", i));
                return null;
            }
        }

        return construct(length, array);
    }

    @Override
    public int copyIntoArray(Object[] dst) {
        // Writes elements 0 to size-1 into dst starting at slot 0 and returns the count, so dst
        // must have at least size slots.
        int i = size();
        for (int j = 0; j < i; j++) {
            dst[j] = get(j);
        }
        return i;
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        // Delegates to indexOf, so null is never reported as contained.
        return indexOf(object) >= 0;
    }

    @Override
    public final ImmutableListBase asImmutableList() {
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any List with the same elements in the same order is equal, whatever its class; the size
        // check rejects most mismatches before any element is compared.
        if (obj instanceof List) {
            List that = (List) obj;
            int size = size();
            if (size != that.size()) {
                return false;
            }
            // Random-access lists are compared by index; other lists are walked with both
            // iterators, and the final hasNext check catches an argument that yields more elements
            // than its size reported.
            if (that instanceof RandomAccess) {
                for (int i = 0; i < size; i++) {
                    if (!Objects.equals(get(i), that.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            IndexedListIterator thisIterator = listIterator(0);
            Iterator thatIterator = that.iterator();
            while (thisIterator.hasNext()) {
                if (!thatIterator.hasNext() || !Objects.equals(thisIterator.next(), thatIterator.next())) {
                    return false;
                }
            }
            return !thatIterator.hasNext();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // This is the List contract hash: [a, b] gives (31 + a.hashCode()) * 31 +
            // b.hashCode(). It calls hashCode on each element directly, relying on the no-null
            // rule.
            hashCode = (hashCode * 31) + get(i).hashCode();
        }
        return hashCode;
    }
    @Override
    public ImmutableListBase subList(int fromIndex, int toIndex) {
        // Trace with 10 elements: subList(0, 10) returns this, subList(4, 4) returns EMPTY, and
        // subList(2, 5) returns an OffsetImmutableList view starting at offset 2 with length 3.
        com.google.common.base.Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return ArrayImmutableList.EMPTY;
        }
        return new OffsetImmutableList(this, fromIndex, length);
    }

    @Override
    public final int indexOf(Object element) {
        // null is rejected up front because elements are never null, and the element's equals is
        // used for the comparison.
        if (element == null) {
            return -1;
        }
        int n = size();
        for (int i = 0; i < n; i++) {
            if (element.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final IndexedListIterator listIterator(int index) {
        // The index may be anywhere from 0 to size inclusive; an empty list always gets the shared
        // iterator, whose position is 0.
        com.google.common.base.Preconditions.checkPositionIndex(index, size());
        if (isEmpty()) {
            return EMPTY_LIST_ITERATOR;
        }
        return new IndexedListIterator(this, index);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element == null) {
            return -1;
        }
        // Scans from the end, so with duplicates the highest index is returned.
        for (int i = size() - 1; i >= 0; i--) {
            if (element.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
