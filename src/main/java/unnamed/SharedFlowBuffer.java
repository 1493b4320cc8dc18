package unnamed;

/**
 * A shared flow's buffer as its emitters see it (kotlinx.coroutines' SharedFlowImpl): r is the
 * circular buffer (its length a power of two) of bufferSize buffered values followed by queueSize
 * queued emitters, starting at index o(); bufferCapacity values may be buffered beyond the replay.
 */
public class SharedFlowBuffer {
    public int bufferCapacity;
    public Object[] r;
    public long replayIndex;
    public long minCollectorIndex;
    public int bufferSize;
    public int queueSize;

    /** The index of the buffer's first entry (SharedFlowImpl's head). */
    public final long o() {
        return Math.min(minCollectorIndex, replayIndex);
    }

    /**
     * Drops the cancelled emitters (NO_VALUE entries) from the tail of the queue
     * (cleanupTailLocked); a rendezvous flow keeps its only queued entry.
     */
    public final void j() {
        if (bufferCapacity == 0 && queueSize <= 1) {
            return;
        }
        Object[] buffer = r;
        while (queueSize > 0) {
            long last = o() + bufferSize + queueSize - 1;
            if (buffer[(int) last & buffer.length - 1] != EscaperAndFlowBufferUtil.c_2) {
                return;
            }
            queueSize--;
            EscaperAndFlowBufferUtil.b(buffer, o() + bufferSize + queueSize, null);
        }
    }
}
