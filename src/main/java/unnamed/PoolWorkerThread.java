/*
 * Thread with two roles picked by the constructor. The Runnable constructor makes a worker that
 * lowers its priority and runs the task; the name-only constructor makes a watchdog loop for
 * WatchedTimeout. The watchdog takes the shared WatchedTimeout lock and waits for the next expired
 * timeout. It calls timedOut on that timeout after releasing the lock, and exits when it gets back
 * the idle sentinel, clearing it first.
 */
package unnamed;

import java.util.concurrent.locks.Lock;

public final class PoolWorkerThread extends Thread {
    public final int mode;

    public PoolWorkerThread(Runnable runnable) {
        super(runnable);
        this.mode = 1;
    }

    public PoolWorkerThread(String str) {
        super(str);
        this.mode = 0;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Waits for expired timeouts and notifies them until the idle sentinel comes back
                while (true) {
                    // An InterruptedException from the wait is swallowed and the loop starts over,
                    // so interrupting the watchdog does not stop it.
                    try {
                        while (true) {
                            WatchedTimeout.access$getCompanion$p().getClass();
                            Lock lock = WatchedTimeout.access$getLock$cp();
                            lock.lock();
                            WatchedTimeout expired;
                            try {
                                WatchedTimeout.access$getCompanion$p().getClass();
                                expired = TimeoutQueue.awaitTimedOut();
                                WatchedTimeout.access$getCompanion$p().getClass();
                                if (expired == WatchedTimeout.access$getIdleSentinel$cp()) {
                                    WatchedTimeout.access$getCompanion$p().getClass();
                                    // Clearing the sentinel before returning lets a later caller
                                    // see that no watchdog is running.
                                    WatchedTimeout.access$setIdleSentinel$cp(null);
                                    return;
                                }
                            } finally {
                                // The lock is released before timedOut runs, so the callback does
                                // not execute while holding the shared lock.
                                lock.unlock();
                            }
                            // awaitTimedOut can return null, in which case the loop simply waits
                            // again.
                            if (expired != null) {
                                expired.timedOut();
                            }
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            default:
                // Positive values lower a thread's priority on Android, so the worker runs below
                // default priority.
                android.os.Process.setThreadPriority(9);
                super.run();
                return;
        }
    }
}
