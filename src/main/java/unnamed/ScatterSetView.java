/*
 * Adapts a MutableScatterSet to java.util.Set. Single-element calls go straight to the set, while
 * addAll, removeAll and retainAll loop over elements and report a change by comparing the size
 * before and after. removeAll repeats the set's open-addressing lookup inline, probing 8-slot
 * metadata groups. retainAll walks the metadata words directly to find full slots.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import androidx.collection.MutableScatterSet;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableSet;

/**
 * A java.util.Set view of a MutableScatterSet. Reads and writes both reach the same set.
 */
public final class ScatterSetView implements KMutableSet, Set, KMappedMarker {
    /**
     * Read methods use this field and write methods use mutableSet. The constructor assigns the
     * same set to both.
     */
    public final MutableScatterSet readOnlySet;
    public final MutableScatterSet mutableSet;

    public ScatterSetView(MutableScatterSet set) {
        this.readOnlySet = set;
        this.mutableSet = set;
    }

    @Override
    public final boolean add(Object element) {
        return this.mutableSet.add(element);
    }

    @Override
    public final boolean addAll(Collection collection) {
        MutableScatterSet set = this.mutableSet;
        // Change is judged by size alone: adding only elements that are already present returns
        // false.
        int oldSize = set._size;
        for (Object obj : (Iterable) collection) {
            set.add(obj);
        }
        return oldSize != set._size;
    }

    @Override
    public final void clear() {
        this.mutableSet.clear();
    }

    @Override
    public final boolean contains(Object element) {
        return this.readOnlySet.contains(element);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        for (Object obj : collection) {
            if (!this.readOnlySet.contains(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal only to another ScatterSetView of exactly this class whose sets are equal. A plain Set
     * with the same elements is not equal.
     */
    @Override
    public final boolean equals(Object other) {
        boolean sameClass;
        ScatterSetView scatterSetView;
        if (other == this) {
            return true;
        }
        if (other == null) {
            sameClass = false;
        } else {
            sameClass = ScatterSetView.class.equals(other.getClass());
        }
        if (sameClass) {
            scatterSetView = (ScatterSetView) other;
        } else {
            scatterSetView = null;
        }
        if (scatterSetView != null) {
            return this.readOnlySet.equals(scatterSetView.readOnlySet);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.readOnlySet.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.readOnlySet.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        // The iterator comes from the set's mutable view, so it is tied to the backing set.
        return this.mutableSet.asMutableSet().iterator();
    }

    @Override
    public final boolean remove(Object element) {
        return this.mutableSet.remove(element);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        MutableScatterSet set = this.mutableSet;
        int oldSize = set._size;
        Iterator it = ((Iterable) collection).iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            int probeOffset = 0;
            if (!hasNext) {
                break;
            }
            Object next = it.next();
            // null hashes to 0. The hash is then scrambled by a multiply and a shift-xor before
            // use.
            int hashCode = next == null ? 0 : next.hashCode();
            int scrambled = hashCode * -862048943;
            int hash = scrambled ^ (scrambled << 16);
            int foundIndex = -1;
            int hashBits = hash;
            // The bits above the low 7 pick the starting slot, masked by _capacity. The low 7 bits
            // are compared with slot metadata below.
            int probeIndex = (hash >>> 7) & set._capacity;
            // Probe metadata groups of 8 slots until the element or an empty slot is found
            loop1: while (true) {
                long[] metadata = set.metadata;
                int wordIndex = probeIndex >> 3;
                int bitShift = (probeIndex & 7) << 3;
                // Reads 8 metadata bytes starting at probeIndex, even when that start is not
                // word-aligned, by joining the tail of one long with the head of the next. For
                // example, probeIndex 11 gives word 1 and a 24-bit shift. When bitShift is 0, the
                // mask drops the second word.
                long group = ((metadata[wordIndex + 1] << (64 - bitShift)) & (-bitShift >> 63)) | (metadata[wordIndex] >>> bitShift);
                int lowHash = hashBits & 127;
                long pattern = lowHash * 72340172838076673L;
                long difference = group ^ pattern;
                // Sets a high bit in each byte of group that equals lowHash, marking candidate
                // slots to compare by element.
                long matches = (difference - 72340172838076673L) & (~difference) & -9187201950435737472L;
                while (true) {
                    if (matches != 0) {
                        // Trailing zeros divided by 8 give the slot offset inside the group; for
                        // example, 15 trailing zeros give offset 1.
                        int slotIndex = ((Long.numberOfTrailingZeros(matches) >> 3) + probeIndex) & set._capacity;
                        if (Intrinsics.areEqual(set.elements[slotIndex], next)) {
                            foundIndex = slotIndex;
                            break loop1;
                        }
                        // Clears the lowest candidate bit so the next candidate is tried.
                        matches &= matches - 1;
                    } else {
                        // If the group holds an empty slot, the element is absent and the search
                        // ends.
                        if (((group & (~group << 6)) & (-9187201950435737472L)) != 0) {
                            break loop1;
                        }
                        // Otherwise the probe moves on by a step that grows by 8 each time (8, 16,
                        // 24 and so on), wrapping through _capacity.
                        probeOffset += 8;
                        probeIndex = (probeIndex + probeOffset) & set._capacity;
                        break;
                    }
                }
            }
            // Elements not found are skipped, so removing only missing values returns false.
            if (foundIndex >= 0) {
                set.removeElementAt(foundIndex);
            }
        }
        return set._size != oldSize;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        MutableScatterSet set = this.mutableSet;
        Object[] elements = set.elements;
        int oldSize = set._size;
        long[] metadata = set.metadata;
        // Each long covers 8 slots, and lastGroup is the index of the last long walked. When
        // metadata has fewer than two longs, nothing is walked.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int groupIndex = 0;
            while (true) {
                long group = metadata[groupIndex];
                // A group whose test equals the all-high-bits value has no full slot and is
                // skipped without reading its elements.
                if ((((~group) << 7) & group & (-9187201950435737472L)) != -9187201950435737472L) {
                    // Gives 8 for every group before lastGroup and 7 for lastGroup itself. For
                    // example, groupIndex − lastGroup = −1 gives 8, and 0 gives 7.
                    int slotsInGroup = 8 - ((~(groupIndex - lastGroup)) >>> 31);
                    for (int slot = 0; slot < slotsInGroup; slot++) {
                        // A metadata byte below 128 marks a full slot. Its element is removed
                        // unless the collection contains it.
                        if ((group & 255) < 128) {
                            int index = (groupIndex << 3) + slot;
                            if (!JoinHelper.contains((Iterable) collection, elements[index])) {
                                set.removeElementAt(index);
                            }
                        }
                        group >>= 8;
                    }
                    // Fewer than 8 slots means the last group was just read, so the walk stops.
                    if (slotsInGroup != 8) {
                        break;
                    }
                }
                if (groupIndex == lastGroup) {
                    break;
                }
                groupIndex++;
            }
        }
        return set._size != oldSize;
    }

    @Override
    public final int size() {
        // Reads _size directly rather than counting elements.
        return this.readOnlySet._size;
    }

    @Override
    public final Object[] toArray() {
        return CollectionToArray.toArray(this);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return CollectionToArray.toArray(this, array);
    }

    @Override
    public final String toString() {
        return this.readOnlySet.toString();
    }
}
