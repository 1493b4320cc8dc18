/*
 * Has two modes, fixed by the constructor. Mode 0 draws from a DropSequence's iterator and lazily
 * discards its first count elements on the first hasNext or next call. Mode 1 wraps an iterator
 * and numbers its elements from 0 as IndexedValue pairs. remove always throws.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

/**
 * Read-only {@link Iterator} that either skips a leading number of elements of a sequence
 * or pairs each element of a source iterator with its index.
 */
public final class TransformingIterator implements Iterator, KMappedMarker {

    /**
     * 0 for the dropping constructor, 1 for the indexing one.
     */
    public final int mode;
    public final Iterator source;
    /**
     * In mode 0, the number of elements still to skip; in mode 1, the next index to hand out,
     * starting at the default of 0.
     */
    public int remaining;

    public TransformingIterator(Iterator iterator) {
        this.mode = 1;
        // Acts as a null check, so a null iterator fails here rather than on first use.
        iterator.getClass();
        this.source = iterator;
    }

    public TransformingIterator(DropSequence toDrop) {
        this.mode = 0;
        this.source = toDrop.sequence.iterator();
        this.remaining = toDrop.count;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (mode) {
            case 0: {
                // Both hasNext and next run this skip, so whichever comes first does it, and once
                // remaining reaches 0 it does no more. Example: a, b, c, d with count 2 discards a
                // and b, and next returns c. A sequence shorter than count is simply exhausted.
                while (remaining > 0 && source.hasNext()) {
                    source.next();
                    remaining--;
                }
                return source.hasNext();
            }
            default:
                return source.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (mode) {
            case 0: {
                while (remaining > 0 && source.hasNext()) {
                    source.next();
                    remaining--;
                }
                // If nothing is left after skipping, the source iterator's own exception comes
                // through.
                return source.next();
            }
            default: {
                int i = this.remaining;
                this.remaining = i + 1;
                // After Integer.MAX_VALUE items the index wraps to a negative number, which is
                // caught here so a wrong index is never returned.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Object nextValue = source.next();
                return new IndexedValue(i, nextValue);
            }
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (mode) {
            case 0:
                // Both modes reject removal with the same message.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
