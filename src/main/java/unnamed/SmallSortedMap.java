/*
 * Sorted map that keeps its smallest keys, at most 16, in an ordered list of SortedEntry objects
 * and spills larger keys into a TreeMap overflow. Lookups binary-search the list first and fall
 * back to the overflow map. Writes keep every list key below every overflow key, and a removal
 * refills the list with the overflow's smallest entry. Every mutator checks the immutable flag
 * first. A fresh instance shares the JDK empty collections and swaps in an ArrayList or TreeMap on
 * the first write that needs one.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmallSortedMap extends AbstractMap {
    public static final int DEFAULT_INDEX = 0;
    public volatile EntrySetView entrySetView;
    public List entryList;
    public Map descendingOverflowMap;
    public Map overflowMap;
    public boolean immutable;

    /**
     * Starts with the shared empty list and maps, so no storage is allocated until putInternal or
     * getOverflowSortedMap replaces them.
     */
    public static SmallSortedMap newEmpty() {
        SmallSortedMap smallSortedMap = new SmallSortedMap();
        smallSortedMap.entryList = Collections.EMPTY_LIST;
        smallSortedMap.descendingOverflowMap = Collections.EMPTY_MAP;
        smallSortedMap.overflowMap = Collections.EMPTY_MAP;
        return smallSortedMap;
    }

    // Returns the index of the key, or -(insertion point + 1) when absent.
    public final int binarySearch(Comparable comparable) {
        // The last entry is checked first, so a key past the end, as in ascending inserts, returns
        // without a search. For example, keys [10,20,30] and key 40 give -4, which is insertion
        // point 3. An empty list skips straight to -1.
        int size = this.entryList.size() - 1;
        if (size >= 0) {
            int compareTo = comparable.compareTo(((SortedEntry) this.entryList.get(size)).key);
            if (compareTo > 0) {
                return -(size + 2);
            }
            if (compareTo == 0) {
                return size;
            }
        }
        int low = 0;
        while (low <= size) {
            int mid = (low + size) / 2;
            int compareTo2 = comparable.compareTo(((SortedEntry) this.entryList.get(mid)).key);
            if (compareTo2 < 0) {
                size = mid - 1;
            } else {
                if (compareTo2 <= 0) {
                    return mid;
                }
                low = mid + 1;
            }
        }
        // Example: with keys [10,20,30], a search for 25 ends with low at 2 and returns -3.
        return -(low + 1);
    }

    /**
     * Every mutating path calls this first. Once immutable is set, it hands off to
     * MutationGuard.reject instead of returning.
     */
    public final void checkMutable() {
        if (!this.immutable) {
            return;
        }
        MutationGuard.reject();
    }

    public final Map.Entry getEntry(int index) {
        return (Map.Entry) this.entryList.get(index);
    }

    @Override
    public final void clear() {
        checkMutable();
        if (!this.entryList.isEmpty()) {
            this.entryList.clear();
        }
        if (this.overflowMap.isEmpty()) {
            return;
        }
        this.overflowMap.clear();
    }

    @Override
    public final boolean containsKey(Object key) {
        Comparable comparable = (Comparable) key;
        return binarySearch(comparable) >= 0 || this.overflowMap.containsKey(comparable);
    }

    public final Set overflowEntrySet() {
        return this.overflowMap.isEmpty() ? Collections.EMPTY_SET : this.overflowMap.entrySet();
    }

    public final SortedMap getOverflowSortedMap() {
        checkMutable();
        // Replaces the empty placeholder with a TreeMap when first needed and keeps
        // descendingOverflowMap as that map's descending view, so the two stay in step.
        if (this.overflowMap.isEmpty() && !(this.overflowMap instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflowMap = treeMap;
            this.descendingOverflowMap = treeMap.descendingMap();
        }
        return (SortedMap) this.overflowMap;
    }

    @Override
    public final Set entrySet() {
        if (this.entrySetView == null) {
            this.entrySetView = new EntrySetView(this, 1);
        }
        return this.entrySetView;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SmallSortedMap)) {
            return super.equals(other);
        }
        SmallSortedMap smallSortedMap = (SmallSortedMap) other;
        int size = size();
        if (size != smallSortedMap.size()) {
            return false;
        }
        // If the totals match but the list lengths differ, the entry sets are compared. If the
        // list lengths match, entries are compared pairwise in order, and the overflow maps are
        // compared only when some entries overflow.
        int size2 = this.entryList.size();
        int size3 = smallSortedMap.entryList.size();
        if (size2 != size3) {
            Set entrySet = entrySet();
            Set entrySet2 = smallSortedMap.entrySet();
            return ((AbstractSet) entrySet).equals(entrySet2);
        }
        for (int i = 0; i < size2; i++) {
            if (!getEntry(i).equals(smallSortedMap.getEntry(i))) {
                return false;
            }
        }
        if (size2 != size) {
            return this.overflowMap.equals(smallSortedMap.overflowMap);
        }
        return true;
    }

    // Keeps up to 16 entries in the sorted list; the rest go to the overflow map.
    public final Object putInternal(Comparable key, Object value) {
        checkMutable();
        int binarySearch = binarySearch(key);
        if (binarySearch >= 0) {
            return ((SortedEntry) this.entryList.get(binarySearch)).setValue(value);
        }
        checkMutable();
        // Swapping the shared empty list for a 16-slot ArrayList does not move any entries, so the
        // index computed above stays valid.
        if (this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(16);
        }
        int i = -(binarySearch + 1);
        // An insertion point of 16 or beyond means the key is larger than every list key, so it
        // belongs in the overflow.
        if (i >= 16) {
            return getOverflowSortedMap().put(key, value);
        }
        // A full list evicts its largest entry into the overflow before inserting. For example,
        // with keys 0,2,...,30 and key 7, the 30 moves out and 7 goes in at index 4.
        if (this.entryList.size() == 16) {
            SortedEntry lastEntry = (SortedEntry) this.entryList.remove(15);
            getOverflowSortedMap().put(lastEntry.key, lastEntry.value);
        }
        this.entryList.add(i, new SortedEntry(this, key, value));
        return null;
    }

    @Override
    public final Object get(Object key) {
        Comparable comparable = (Comparable) key;
        int binarySearch = binarySearch(comparable);
        if (binarySearch >= 0) {
            return ((SortedEntry) this.entryList.get(binarySearch)).value;
        }
        return this.overflowMap.get(comparable);
    }

    public final Object removeAt(int index) {
        checkMutable();
        Object obj = ((SortedEntry) this.entryList.remove(index)).value;
        // The smallest overflow entry is appended at the end of the list, which keeps the list
        // sorted and full while overflow entries remain.
        if (!this.overflowMap.isEmpty()) {
            Iterator it = getOverflowSortedMap().entrySet().iterator();
            List list = this.entryList;
            Map.Entry entry = (Map.Entry) it.next();
            list.add(new SortedEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            it.remove();
        }
        return obj;
    }

    @Override
    public final int hashCode() {
        int size = this.entryList.size();
        int hash = 0;
        for (int i = 0; i < size; i++) {
            hash += ((SortedEntry) this.entryList.get(i)).hashCode();
        }
        // Sums the hashes of the list entries and adds the overflow map's hash only when that map
        // holds entries.
        return this.overflowMap.size() > 0 ? hash + this.overflowMap.hashCode() : hash;
    }

    @Override
    public final Object put(Object key, Object value) {
        return putInternal((Comparable) key, value);
    }

    @Override
    public final Object remove(Object key) {
        checkMutable();
        Comparable comparable = (Comparable) key;
        int binarySearch = binarySearch(comparable);
        if (binarySearch >= 0) {
            return removeAt(binarySearch);
        }
        // A key absent from the list can only be in the overflow, so an empty overflow ends the
        // search with null.
        if (this.overflowMap.isEmpty()) {
            return null;
        }
        return this.overflowMap.remove(comparable);
    }

    @Override
    public final int size() {
        return this.entryList.size() + this.overflowMap.size();
    }
}
