package unnamed;

import java.util.List;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;

/**
 * The number of a shared flow's subscribers, itself a flow that replays its latest count.
 */
public final class SubscriptionCounter extends SharedFlowImpl<Integer> {
    public SubscriptionCounter(int replay, int bufferCapacity, BufferOverflow onBufferOverflow) {
        super(replay, bufferCapacity, onBufferOverflow);
    }

    /**
     * Starts the count at the given number of subscribers.
     */
    public void initialize(int count) {
        tryEmit(count);
    }

    /**
     * Changes the count by delta.
     */
    public void adjustBy(int delta) {
        synchronized (this) {
            List<Integer> replay = getReplayCache();
            int current = replay.isEmpty() ? 0 : replay.get(replay.size() - 1);
            tryEmit(current + delta);
        }
    }
}
