/*
 * A read-only window of length elements, starting at offset, over another ImmutableListBase; it
 * shares the source's backing array instead of copying it. Index and range checks use the window's
 * length, then indexes are shifted by offset and passed to the source.
 */
package unnamed;

public final class OffsetImmutableList extends ImmutableListBase {
    public final transient int length;

    public final transient int offset;

    public final ImmutableListBase source;

    public OffsetImmutableList(ImmutableListBase list, int offset, int length) {
        this.source = list;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int arrayEnd() {
        // Gives the exclusive end in the backing array. For example, source start 2, offset 3 and
        // length 4 give 9.
        return this.source.arrayStart() + this.offset + this.length;
    }

    @Override
    public final int arrayStart() {
        return this.source.arrayStart() + this.offset;
    }

    @Override // unnamed.ImmutableListBase
    public final boolean isView() {
        return true;
    }

    @Override // unnamed.ImmutableListBase
    public final Object[] backingArray() {
        return this.source.backingArray();
    }

    @Override // java.util.List
    public final Object get(int index) {
        // Throws IndexOutOfBoundsException unless 0 ≤ index < length, so source elements outside
        // the window cannot be reached.
        com.google.common.base.Preconditions.checkElementIndex(index, this.length);
        return this.source.get(index + this.offset);
    }

    @Override // unnamed.ImmutableListBase
    public final ImmutableListBase subList(int fromIndex, int toIndex) {
        // Takes the sublist straight from the source with shifted bounds, so nested windows do not
        // pile up. For example, offset 5 with subList(1, 3) becomes source.subList(6, 8).
        com.google.common.base.Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        int offset = this.offset;
        return this.source.subList(fromIndex + offset, toIndex + offset);
    }

    @Override // java.util.Collection, java.util.List
    public final int size() {
        return this.length;
    }
}
