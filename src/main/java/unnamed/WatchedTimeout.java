package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that a watchdog thread (PoolWorkerThread, mode 0) fires (Okio's AsyncTimeout, reached
 * through the Kotlin compiler's accessor names): the timeouts waiting to fire form a queue sorted
 * by deadline behind a sentinel node (the idle sentinel), guarded by one lock; timedOut is what a
 * subclass does when its deadline passes.
 */
public class WatchedTimeout {
    static final ReentrantLock lock = new ReentrantLock();
    static final Condition condition = lock.newCondition();
    static final TimeoutQueue companion = new TimeoutQueue();
    static WatchedTimeout idleSentinel;

    WatchedTimeout next;
    long timeoutAt;

    /** The remaining time before the deadline, measured from now (System.nanoTime). */
    final long remainingNanos(long now) {
        return timeoutAt - now;
    }

    /** Called on the watchdog thread once the deadline has passed. */
    protected void timedOut() {
    }

    public static TimeoutQueue access$getCompanion$p() {
        return companion;
    }

    public static Lock access$getLock$cp() {
        return lock;
    }

    public static WatchedTimeout access$getIdleSentinel$cp() {
        return idleSentinel;
    }

    public static void access$setIdleSentinel$cp(WatchedTimeout sentinel) {
        idleSentinel = sentinel;
    }

    /** How long the watchdog waits with an empty queue before it exits. */
    static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
}
