package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * One segment of a semaphore's queue of waiting acquirers: its id, the segment before it and
 * SEGMENT_SIZE slots for the acquirers; pointers counts the references that keep it alive.
 */
public final class PermitSegment {
    public final long id;
    public volatile PermitSegment prev;
    public int pointers;
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray(Semaphores.SEGMENT_SIZE);

    public PermitSegment(long id, PermitSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }
}
