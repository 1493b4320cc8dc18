package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * A sequence without the first count elements of another sequence.
 */
public final class DropSequence implements Sequence {
    public final Sequence sequence;
    public final int count;

    public DropSequence(Sequence sequence, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + '.');
        }
        this.sequence = sequence;
        this.count = count;
    }

    @Override
    public Iterator iterator() {
        return new TransformingIterator(this);
    }
}
