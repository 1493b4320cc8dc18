/*
 * Iterable view over the child groups of one SlotTable group, bound to the table's modification
 * count at creation. equals needs the same table instance, slot and count, and hashCode uses only
 * table and slot. That is consistent with equals, since equal objects share both.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class SlotKeyIterable implements CompositionGroup, Iterable, KMappedMarker {
    public final SlotTable table;
    public final int slot;
    public final int expectedModCount;

    public SlotKeyIterable(final SlotTable table, final int slot, final int expectedModCount) {
        this.table = table;
        this.slot = slot;
        this.expectedModCount = expectedModCount;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof SlotKeyIterable && ((SlotKeyIterable) other).slot == this.slot && ((SlotKeyIterable) other).expectedModCount == this.expectedModCount && ((SlotKeyIterable) other).table == this.table;
    }

    @Override
    public int hashCode() {
        return this.table.hashCode() * 31 + this.slot;
    }

    @Override
    public Iterator iterator() {
        final SlotTable table = this.table;
        // A table changed since this was made reaches SlotTableChecks.f() before anything is read.
        if (table.r != this.expectedModCount) {
            SlotTableChecks.f();
        }
        table.g(this.slot);
        final int startIndex = this.slot;
        // Each group takes five ints; the fourth holds the group's size
        return new GroupIterator(this.table, startIndex + 1, startIndex + this.table.k[startIndex * 5 + 3]);
    }
}
