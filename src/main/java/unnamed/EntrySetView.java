package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import androidx.collection.ArrayMap;

public class EntrySetView extends AbstractSet {

    public final int kind;
    public final Map map;

    public EntrySetView(Map map, int type) {
        this.kind = type;
        this.map = map;
    }

    // Kind 2 is the entry set of an immutable map (Guava's RegularImmutableMap.EntrySet): the
    // entries are the pairs of the map's array of alternating keys and values.
    public Object[] alternatingKeysAndValues;
    public int entryCount;

    public EntrySetView(HashedImmutableMap map, Object[] alternatingKeysAndValues, int size) {
        this(map, 2);
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.entryCount = size;
    }

    /** The entries of kind 2 as a list, the key and value of entry i at 2i and 2i + 1. */
    public final java.util.List entryList() {
        return new java.util.AbstractList() {
            @Override
            public Object get(int index) {
                return new java.util.AbstractMap.SimpleImmutableEntry(alternatingKeysAndValues[2 * index], alternatingKeysAndValues[2 * index + 1]);
            }

            @Override
            public int size() {
                return entryCount;
            }
        };
    }

    /**
     * Adds the specified element to this set if it is not already present
     * (optional operation). More formally, adds the specified element
     * <tt>e</tt> to this set if this set contains no element <tt>e2</tt>
     * such that
     * <tt>(e==null&nbsp;?&nbsp;e2==null&nbsp;:&nbsp;e.equals(e2))</tt>.
     * If this set already contains the specified element, the call leaves
     * the set unchanged and returns <tt>false</tt>.
     *
     * @param objectA element to be added to this set
     * @return <tt>true</tt> if this set did not already contain the specified
     * element
     */
    @Override // java.util.AbstractCollection, java.util.Set, java.util.Collection
    public boolean add(Object objectA) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) objectA;
                if (contains(entry)) {
                    return false;
                }
                ((SmallSortedMap) this.map).putInternal((Comparable) entry.getKey(), entry.getValue());
                return true;
            default:
                return super.add(objectA);
        }
    }

    /**
     * Removes all of the elements from this collection (optional operation).
     * The collection will be empty after this method returns.
     */
    @Override // java.util.AbstractCollection, java.util.Set, java.util.Collection
    public void clear() {
        switch (this.kind) {
            case 1:
                ((SmallSortedMap) this.map).clear();
                break;
            default:
                super.clear();
                break;
        }
    }

    /**
     * Returns <tt>true</tt> if this collection contains the specified
     * element.  More formally, returns <tt>true</tt> if and only if this
     * collection contains at least one element <tt>e</tt> such that
     * <tt>(o==null&nbsp;?&nbsp;e==null&nbsp;:&nbsp;o.equals(e))</tt>.
     *
     * @param objectA element whose presence in this collection is to be tested
     * @return <tt>true</tt> if this collection contains the specified
     * element
     */
    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean contains(Object objectA) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) objectA;
                Object objectA2 = ((SmallSortedMap) this.map).get(entry.getKey());
                Object value = entry.getValue();
                return objectA2 == value || (objectA2 != null && objectA2.equals(value));
            case 2: {
                if (!(objectA instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry mapEntry = (Map.Entry) objectA;
                Object entryValue = mapEntry.getValue();
                return entryValue != null && entryValue.equals(this.map.get(mapEntry.getKey()));
            }
            default:
                return super.contains(objectA);
        }
    }

    /**
     * Returns an iterator over the elements contained in this collection.
     *
     * @return an iterator over the elements contained in this collection
     */
    @Override // java.util.AbstractCollection, java.util.Iterable, java.util.Set, java.util.Collection
    public Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new AnimatorEntryIterator((ArrayMap) this.map);
            case 2:
                return new ListWindowIterator(entryList(), 0);
            default:
                return new SmallSortedMapIterator((SmallSortedMap) this.map);
        }
    }

    /**
     * Removes the specified element from this collection if it is present
     * (optional operation).  More formally, removes an element <tt>e</tt>
     * such that
     * <tt>(o==null&nbsp;?&nbsp;e==null&nbsp;:&nbsp;o.equals(e))</tt>, if
     * this collection contains one or more such elements.  Returns
     * <tt>true</tt> if this collection contained the specified element (or
     * equivalently, if this collection changed as a result of the call).
     *
     * @param objectA element to be removed from this collection, if present
     * @return <tt>true</tt> if an element was removed as a result of this call
     */
    @Override // java.util.AbstractCollection, java.util.Set, java.util.Collection
    public boolean remove(Object objectA) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) objectA;
                if (!contains(entry)) {
                    return false;
                }
                ((SmallSortedMap) this.map).remove(entry.getKey());
                return true;
            default:
                return super.remove(objectA);
        }
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection
     */
    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((ArrayMap) this.map).size();
            case 2:
                return this.entryCount;
            default:
                return ((SmallSortedMap) this.map).size();
        }
    }
}
