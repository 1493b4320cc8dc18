package com.google.common.util.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.LockSupport;

import unnamed.AbstractFutureBase;
import unnamed.AtomicNode;
import unnamed.FutureSupport;
import unnamed.SetFutureTask;
import unnamed.SignalResult;
import unnamed.Waiter;

/**
 * Guava's AbstractFuture under the name R8 gave it; its state and the Future methods are in
 * AbstractFutureBase. The two statics read the result of another future (j) and finish a future
 * whose value was just set (f).
 */
public abstract class a extends AbstractFutureBase {

    /**
     * The result of a done future in the form a future stores it: its value (NULL for null), a
     * SignalResult when it was cancelled, a Failure when it failed.
     */
    public static Object j(ListenableFuture future) {
        if (future instanceof AbstractFutureBase) {
            Object value = ((AbstractFutureBase) future).value;
            if (value instanceof SignalResult && ((SignalResult) value).value) {
                // An interrupt asked of the source is not passed on.
                SignalResult cancelled = (SignalResult) value;
                return cancelled.throwable != null ? new SignalResult(cancelled.throwable, false) : SignalResult.falseSignal;
            }
            if (!(value instanceof SetFutureTask)) {
                return value;
            }
        }
        if (future.isCancelled()) {
            return AbstractFutureBase.skipSharedSignals || SignalResult.falseSignal == null
                    ? new SignalResult(new CancellationException("The source future was cancelled"), false)
                    : SignalResult.falseSignal;
        }
        try {
            Object value = getUninterruptibly(future);
            return value == null ? AbstractFutureBase.NULL : value;
        } catch (ExecutionException e) {
            return new AbstractFutureBase.Failure(e.getCause());
        } catch (CancellationException e) {
            return new SignalResult(e, false);
        } catch (RuntimeException | Error e) {
            return new AbstractFutureBase.Failure(e);
        }
    }

    private static Object getUninterruptibly(ListenableFuture future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Finishes a future whose value was just set: wakes the threads waiting in get(), runs the
     * future's onCancel hook, then its listeners in the order they were added.
     * callInterrupt tells whether a cancel asked to interrupt; the hook reads it from the value.
     */
    public static void f(AbstractFutureBase future, boolean callInterrupt) {
        Waiter waiters;
        do {
            waiters = future.waiters;
        } while (!FutureSupport.atomicHelper.compareAndSetWaiter(future, waiters, Waiter.TOMBSTONE));
        for (Waiter waiter = waiters; waiter != null; waiter = waiter.next) {
            Thread thread = waiter.thread;
            if (thread != null) {
                FutureSupport.atomicHelper.setNodeThread(waiter, null);
                LockSupport.unpark(thread);
            }
        }
        future.onCancel();
        AtomicNode listeners;
        do {
            listeners = future.listeners;
        } while (!FutureSupport.atomicHelper.compareAndSetFirst(future, listeners, AtomicNode.TOMBSTONE));
        AtomicNode reversed = null;
        while (listeners != null && listeners != AtomicNode.TOMBSTONE) {
            AtomicNode next = listeners.next;
            listeners.next = reversed;
            reversed = listeners;
            listeners = next;
        }
        for (; reversed != null; reversed = reversed.next) {
            AbstractFutureBase.executeListener(reversed.task, reversed.executor);
        }
    }
}
