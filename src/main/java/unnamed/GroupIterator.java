package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the groups of a slot table from start up to end, one sibling at a time (Compose
 * GroupIterator): each step skips the group's whole subtree.
 */
public final class GroupIterator implements Iterator<Object> {
    public final SlotTable table;
    public final int end;
    public final int version;
    public int index;

    public GroupIterator(SlotTable table, int start, int end) {
        this.table = table;
        this.index = start;
        this.end = end;
        this.version = table.r;
    }

    @Override
    public boolean hasNext() {
        return index < end;
    }

    @Override
    public Object next() {
        if (table.r != version) {
            SlotTableChecks.f();
        }
        if (index >= end) {
            throw new NoSuchElementException();
        }
        int group = index;
        index += table.k[group * 5 + 3];
        return new SlotKeyIterable(table, group, version);
    }
}
