/*
 * Walks a SimpleArrayMap's keys or values, or an ArraySet's elements, by index, and can remove the
 * element it last returned. The size is captured at construction and changes only through
 * remove(), so edits that other code makes to the collection are not seen.
 */
package unnamed;

import java.util.Iterator;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * sourceKind 0 walks keys, 1 walks values, and 2 walks ArraySet elements.
 */
public final class ElementIterator implements Iterator, KMappedMarker {

    public int sourceKind;
    public Object source;
    /**
     * Index of the next element to return; hasNext compares it with the cached size.
     */
    public int index;
    public int size;
    /**
     * Set by next() and cleared by remove(), so exactly one removal is allowed per returned
     * element.
     */
    public boolean canRemove;

    public ElementIterator(int size) {
        this.size = size;
    }

    public ElementIterator(SimpleArrayMap reference, int kind) {
        this(reference.size());
        sourceKind = kind;
        switch (kind) {
            case 1:
                source = reference;
                return;
            default:
                source = reference;
                return;
        }
    }

    public ElementIterator(ArraySet list_) {
        this(list_.size());
        sourceKind = 2;
        source = list_;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final java.lang.Object next() {
        Object element;
        if (hasNext()) {
            int i = index;
            switch (sourceKind) {
                case 0:
                    element = ((SimpleArrayMap) source).keyAt(i);
                    break;
                case 1:
                    element = ((SimpleArrayMap) source).valueAt(i);
                    break;
                default:
                    element = ((ArraySet) source).valueAt(i);
                    break;
            }
            index++;
            canRemove = true;
            return element;
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        if (canRemove) {
            // Steps back to the slot just returned and shrinks size, so the element that shifts
            // down into that slot is returned next; key and value walks both delete the whole map
            // entry. For example, with size 3 after one next(), index 1 becomes 0, removeAt(0)
            // runs and size becomes 2.
            int i = index - 1;
            index = i;
            switch (sourceKind) {
                case 0:
                    ((SimpleArrayMap) source).removeAt(i);
                    break;
                case 1:
                    ((SimpleArrayMap) source).removeAt(i);
                    break;
                default:
                    ((ArraySet) source).removeAt(i);
                    break;
            }
            size--;
            canRemove = false;
            return;
        }
        Preconditions.illegalState("Call next() before removing an element.");
    }
}
