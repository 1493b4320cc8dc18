package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * The queue side of {@link WatchedTimeout} (Okio's AsyncTimeout.Companion): awaitTimedOut, called
 * by the watchdog with the lock held, removes and returns the head timeout once its deadline has
 * passed; it returns null when it waited without one expiring, and the idle sentinel when the
 * queue stayed empty for the whole idle timeout, which tells the watchdog to exit.
 */
public final class TimeoutQueue {
    public static WatchedTimeout awaitTimedOut() throws InterruptedException {
        WatchedTimeout head = WatchedTimeout.idleSentinel;
        WatchedTimeout node = head != null ? head.next : null;
        if (node == null) {
            long startNanos = System.nanoTime();
            WatchedTimeout.condition.await(WatchedTimeout.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            head = WatchedTimeout.idleSentinel;
            boolean empty = head == null || head.next == null;
            return empty && System.nanoTime() - startNanos >= WatchedTimeout.IDLE_TIMEOUT_NANOS ? head : null;
        }
        long waitNanos = node.remainingNanos(System.nanoTime());
        if (waitNanos > 0) {
            WatchedTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        head.next = node.next;
        node.next = null;
        return node;
    }
}
