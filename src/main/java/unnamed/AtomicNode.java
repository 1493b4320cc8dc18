package unnamed;

import java.util.concurrent.Executor;

/**
 * A listener of an AbstractFutureBase, a node of the future's listener stack: the task and the
 * executor it runs on once the future is done.
 */
public final class AtomicNode {
    /** Marks the listener stack of a completed future: new listeners run at once. */
    public static final AtomicNode TOMBSTONE = new AtomicNode(null, null);

    public final Runnable task;
    public final Executor executor;
    public AtomicNode next;

    public AtomicNode(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
