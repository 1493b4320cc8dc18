/*
 * Coroutine dispatcher base that counts active tasks in one long and keeps a lazily created FIFO
 * queue of dispatched tasks. runNextTask runs those tasks one at a time. When the count drops to
 * zero or below while closing is set, shutdown() is called.
 */
package unnamed;

import kotlin.collections.ArrayDeque;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class TaskDispatcher extends CoroutineDispatcher {

    public static final int DEFAULT_PARALLELISM = 0;

    public abstract long getCapacity();

    public abstract void shutdown();

    public ArrayDeque taskQueue;

    public boolean closing;

    public long taskCount;

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        LimitedDispatcherKt.checkParallelism(1);
        return this;
    }

    /**
     * Blocking tasks count in units of 2^32 and others in units of 1, so the high 32 bits hold the
     * blocking count and the low bits the rest; one of each gives 4294967297.
     */
    public final void decrementTasks(boolean blocking) {
        long amount = blocking ? 4294967296L : 1L;
        taskCount -= amount;
        if (taskCount <= 0 && closing) {
            shutdown();
        }
    }

    /**
     * The queue is created on the first enqueue, and tasks run in insertion order.
     */
    public final void enqueueTask(DispatchedTask task) {
        ArrayDeque queue = taskQueue;
        if (queue == null) {
            queue = new ArrayDeque();
            taskQueue = queue;
        }
        queue.addLast(task);
    }

    public final void incrementTasks(boolean blocking) {
        long amount = blocking ? 4294967296L : 1L;
        taskCount += amount;
        // A non-blocking increment sets closing, so a later decrement that brings the count to
        // zero or below calls shutdown().
        if (!blocking) {
            closing = true;
        }
    }

    public final boolean runNextTask() {
        ArrayDeque queue = taskQueue;
        if (queue == null) {
            return false;
        }
        // Returns false when there is no queue or the queue is empty; otherwise it runs the head
        // task on the caller's thread.
        DispatchedTask task = (DispatchedTask) (queue.isEmpty() ? null : queue.removeFirst());
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }

}
