/*
 * Read-only bidirectional iterator over a List, with a cursor that sits between elements and runs
 * from 0 to the size captured at construction. next reads at the cursor and then advances;
 * previous steps back and then reads. Every mutating operation throws.
 */
package unnamed;

import java.util.ListIterator;
import java.util.List;

public final class ListWindowIterator extends ReadOnlyIterator implements ListIterator {
    public final List list;
    public int cursor;
    /**
     * Fixed at construction, so if the list later changes size, hasNext does not see it.
     */
    public final int size;

    public ListWindowIterator(List list, int index) {
        super(0);
        int size = list.size();
        // index may equal size, which starts the iterator at the end, where only previous yields
        // elements.
        ModifierUtils.checkPositionIndex(index, size);
        this.size = size;
        this.cursor = index;
        this.list = list;
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator, unnamed.ReadOnlyIterator, java.util.Iterator
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    /**
     * On [a, b] with the cursor at 0, next returns a and leaves the cursor at 1; past the end it
     * throws NoSuchElementException through the helper.
     */
    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            int i = this.cursor;
            this.cursor = i + 1;
            return elementAt(i);
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.cursor;
    }

    /**
     * Stepping back before reading means next followed by previous returns the same element twice,
     * as ListIterator requires.
     */
    @Override // java.util.ListIterator
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.cursor - 1;
            this.cursor = i;
            return elementAt(i);
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Gives -1 at the start, the value ListIterator defines for that position.
        return this.cursor - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
