package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The state and Future methods of Guava's AbstractFuture. value is null while pending, a
 * SetFutureTask while it waits for another future, then the result: the value (NULL for null), a
 * SignalResult once cancelled or a Failure. waiters holds the threads blocked in get(), listeners
 * the tasks to run when done; SuspendHelper swaps all three atomically.
 */
public abstract class AbstractFutureBase implements ListenableFuture {
    /** Whether every cancellation records its own cause instead of sharing a SignalResult. */
    public static final boolean skipSharedSignals =
            Boolean.parseBoolean(System.getProperty("guava.concurrent.generate_cancellation_cause", "false"));

    /** The stored form of a null result. */
    public static final Object NULL = new Object();

    public volatile Object value;
    public volatile AtomicNode listeners;
    public volatile Waiter waiters;

    /** The stored form of a failed result. */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** Runs once the future is done, before its listeners (Guava's afterDone). */
    public void onCancel() {
    }

    public boolean set(Object result) {
        if (FutureSupport.atomicHelper.compareAndSetValue(this, null, result == null ? NULL : result)) {
            com.google.common.util.concurrent.a.f(this, false);
            return true;
        }
        return false;
    }

    public boolean setException(Throwable throwable) {
        if (FutureSupport.atomicHelper.compareAndSetValue(this, null, new Failure(throwable))) {
            com.google.common.util.concurrent.a.f(this, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Object current = this.value;
        if (current != null && !(current instanceof SetFutureTask)) {
            return false;
        }
        SignalResult cancelled = skipSharedSignals || SignalResult.trueSignal == null
                ? new SignalResult(new CancellationException("Future.cancel() was called."), mayInterruptIfRunning)
                : (mayInterruptIfRunning ? SignalResult.trueSignal : SignalResult.falseSignal);
        while (!FutureSupport.atomicHelper.compareAndSetValue(this, current, cancelled)) {
            current = this.value;
            if (current != null && !(current instanceof SetFutureTask)) {
                return false;
            }
        }
        com.google.common.util.concurrent.a.f(this, mayInterruptIfRunning);
        if (current instanceof SetFutureTask) {
            ((SetFutureTask) current).source.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return this.value instanceof SignalResult;
    }

    @Override
    public boolean isDone() {
        Object current = this.value;
        return current != null && !(current instanceof SetFutureTask);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        if (!isDone()) {
            AtomicNode node = new AtomicNode(listener, executor);
            AtomicNode head = this.listeners;
            while (head != AtomicNode.TOMBSTONE) {
                node.next = head;
                if (FutureSupport.atomicHelper.compareAndSetFirst(this, head, node)) {
                    return;
                }
                head = this.listeners;
            }
        }
        executeListener(listener, executor);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        try {
            return awaitDone(false, 0L);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return awaitDone(true, System.nanoTime() + unit.toNanos(timeout));
    }

    private Object awaitDone(boolean timed, long deadline)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (isDone()) {
            return report(this.value);
        }
        Waiter node = new Waiter();
        Waiter head = this.waiters;
        while (head != Waiter.TOMBSTONE) {
            FutureSupport.atomicHelper.setNodeNext(node, head);
            if (FutureSupport.atomicHelper.compareAndSetWaiter(this, head, node)) {
                while (true) {
                    if (timed) {
                        long remaining = deadline - System.nanoTime();
                        if (remaining <= 0) {
                            FutureSupport.atomicHelper.setNodeThread(node, null);
                            if (isDone()) {
                                return report(this.value);
                            }
                            throw new TimeoutException("Waited too long for the future");
                        }
                        LockSupport.parkNanos(this, remaining);
                    } else {
                        LockSupport.park(this);
                    }
                    if (Thread.interrupted()) {
                        FutureSupport.atomicHelper.setNodeThread(node, null);
                        throw new InterruptedException();
                    }
                    if (isDone()) {
                        return report(this.value);
                    }
                }
            }
            head = this.waiters;
        }
        // The future completed while the node was being pushed.
        return report(this.value);
    }

    private static Object report(Object stored) throws ExecutionException {
        if (stored instanceof SignalResult) {
            CancellationException cancelled = new CancellationException("Task was cancelled.");
            cancelled.initCause(((SignalResult) stored).throwable);
            throw cancelled;
        }
        if (stored instanceof Failure) {
            throw new ExecutionException(((Failure) stored).exception);
        }
        return stored == NULL ? null : stored;
    }

    /** Runs a listener on its executor; a rejected or failing execute is logged, not thrown. */
    public static void executeListener(Runnable listener, Executor executor) {
        try {
            executor.execute(listener);
        } catch (RuntimeException e) {
            Logger.getLogger(AbstractFutureBase.class.getName()).log(Level.SEVERE,
                    "RuntimeException while executing runnable " + listener + " with executor " + executor, e);
        }
    }
}
