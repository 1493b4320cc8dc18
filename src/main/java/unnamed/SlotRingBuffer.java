package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A shared flow's buffer of values: timestamp is the index of the oldest value a new collector
 * starts from, minTimestamp the smallest index a collector still needs; collectReady updates the
 * buffer after a collector moves past oldIndex and returns the emitters to resume.
 */
public abstract class SlotRingBuffer extends ObjectPool {
    public long timestamp;
    public long minTimestamp;

    public abstract Continuation[] collectReady(long oldIndex);
}
