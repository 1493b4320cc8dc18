/*
 * Read-only ListIterator over a List. A cursor moves between 0 and the list size read at
 * construction: next reads at the cursor and then advances, and previous steps back and then
 * reads. add and set always throw UnsupportedOperationException.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class IndexedListIterator extends IteratorBase implements ListIterator {
    public final int size;
    public int cursor;
    public final List list;

    public IndexedListIterator(List list, int index) {
        super(1);
        this.list = list;
        int listSize = list.size();
        // An index equal to the size is allowed and starts at the end: for a 3-element list with
        // index 3, hasNext is false and previous returns element 2.
        if (index < 0 || index > listSize) {
            IndexErrors.throwIndexOutOfBounds(PreferenceReader.formatRangeMessage("index", index, listSize));
            throw null;
        }
        // The size is fixed here, so adding to or removing from the list later does not move the
        // point where next stops.
        this.size = listSize;
        this.cursor = index;
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            return elementAt(this.cursor++);
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            return elementAt(--this.cursor);
        }
        MultiFunctionAdapter.throwNoSuchElement();
        return null;
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }
}
