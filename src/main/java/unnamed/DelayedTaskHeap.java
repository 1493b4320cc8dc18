package unnamed;

/**
 * The delayed tasks of one event loop; baseTime is the time the deadlines are measured from and
 * only moves forward.
 */
public final class DelayedTaskHeap extends TaskHeap {
    public long baseTime;

    public DelayedTaskHeap(long baseTime) {
        this.baseTime = baseTime;
    }
}
