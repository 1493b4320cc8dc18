/*
 * Base class for tasks ordered by deadline in a heap that belongs to an event loop. tryAddTo
 * inserts the task while holding both the task's lock and the heap's lock, compareTo orders tasks
 * by deadline, and release removes the task and marks it disposed. _heap holds either the heap the
 * task was given or the DISPOSED marker. Once disposed, tryAddTo refuses the task and setHeap
 * fails.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public abstract class DelayedTask implements Runnable, Comparable, Releasable {
    /**
     * Holds the heap reference or the DISPOSED marker. It is volatile so a read outside the locks
     * sees the latest write.
     */
    private volatile Object _heap;
    public long deadline;
    /**
     * Starts at -1. release passes it to removeAt.
     */
    public int heapIndex;

    public DelayedTask(long deadline) {
        this.deadline = deadline;
        this.heapIndex = -1;
    }

    @Override
    public final void release() {
        synchronized (this) {
            Object heap = this._heap;
            Symbol resumeToken = ComposeStateBinding.DISPOSED;
            // Releasing a task that is already disposed does nothing.
            if (heap == resumeToken) {
                return;
            }
            DelayedTaskHeap taskHeap = heap instanceof DelayedTaskHeap ? (DelayedTaskHeap) heap : null;
            if (taskHeap != null) {
                synchronized (taskHeap) {
                    Object currentHeap = this._heap;
                    // The task is removed at heapIndex only if _heap, read again under the heap's
                    // lock, is still a TaskHeap.
                    TaskHeap owner = currentHeap instanceof TaskHeap ? (TaskHeap) currentHeap : null;
                    if (owner != null) {
                        taskHeap.removeAt(this.heapIndex);
                    }
                }
            }
            // The task is marked disposed whether or not it was in a heap, so a later tryAddTo
            // returns 2.
            this._heap = resumeToken;
        }
    }

    /**
     * Returns 0 when the task is added, 1 when the event loop is completed, and 2 when this task
     * is disposed.
     */
    public final int tryAddTo(long now, DelayedTaskHeap taskHeap, DelayedEventLoop eventLoop) {
        DelayedTask firstTask;
        synchronized (this) {
            if (this._heap == ComposeStateBinding.DISPOSED) {
                return 2;
            }
            synchronized (taskHeap) {
                DelayedTask[] tasks = taskHeap.tasks;
                if (tasks != null) {
                    firstTask = tasks[0];
                } else {
                    firstTask = null;
                }
                boolean completed = DelayedEventLoop.completedUpdater.get(eventLoop) != 0;
                if (completed) {
                    return 1;
                }
                // An empty heap resets baseTime to now. Otherwise baseTime moves to the earlier of
                // now and the first deadline, but only forward. For example, with base 100, first
                // deadline 150 and now 200, now becomes 150 and base becomes 150.
                if (firstTask == null) {
                    taskHeap.baseTime = now;
                } else {
                    long firstDeadline = firstTask.deadline;
                    if (firstDeadline - now < 0) {
                        now = firstDeadline;
                    }
                    if (now - taskHeap.baseTime > 0) {
                        taskHeap.baseTime = now;
                    }
                }
                long ownDeadline = this.deadline;
                long baseTime = taskHeap.baseTime;
                // A deadline earlier than baseTime is raised to it; for example, deadline 120 with
                // base 150 becomes 150. Comparing by subtraction keeps the order right when long
                // values wrap.
                if (ownDeadline - baseTime < 0) {
                    this.deadline = baseTime;
                }
                taskHeap.addTask(this);
                return 0;
            }
        }
    }

    @Override
    public final int compareTo(Object other) {
        DelayedTask otherTask = (DelayedTask) other;
        // The sign of the difference is used instead of comparing the two values directly, so the
        // order stays right when deadlines wrap past the long range.
        long difference = this.deadline - otherTask.deadline;
        if (difference > 0) {
            return 1;
        }
        return difference < 0 ? -1 : 0;
    }

    /**
     * Fails once the task is disposed, so a released task cannot be attached to a heap again.
     */
    public final void setHeap(DelayedTaskHeap taskHeap) {
        Symbol resumeToken = ComposeStateBinding.DISPOSED;
        if (this._heap != resumeToken) {
            this._heap = taskHeap;
            return;
        }
        Preconditions.fail("Failed requirement.");
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.deadline + "]";
    }
}
