package unnamed;

/**
 * A thread blocked in get() of an AbstractFutureBase, a node of the future's waiter stack. The
 * thread is cleared once it is woken or gives up waiting.
 */
public final class Waiter {
    /** Marks the waiter stack of a completed future: no new waiter may be pushed. */
    public static final Waiter TOMBSTONE = new Waiter(false);

    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        FutureSupport.atomicHelper.setNodeThread(this, Thread.currentThread());
    }

    private Waiter(boolean unused) {
    }
}
