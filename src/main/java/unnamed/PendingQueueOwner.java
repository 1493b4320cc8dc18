package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Holds the items that wait to be handled, in arrival order, safe to add to from any thread. */
public final class PendingQueueOwner {
    public final Queue queue = new ConcurrentLinkedDeque();
}
