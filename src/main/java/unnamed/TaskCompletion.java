package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A serial executor over another executor (WorkManager's SerialExecutorImpl, Room's
 * TransactionExecutor): the tasks run one at a time, in the order given; each task that ends
 * (complete, or release) lets the next one start.
 */
public final class TaskCompletion implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private final Object lock = new Object();
    private Runnable active;

    public TaskCompletion(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (this.lock) {
            this.tasks.add(new DispatchRunnable2(1, this, command));
            if (this.active == null) {
                complete();
            }
        }
    }

    /** Starts the next task, if any (scheduleNext). */
    public void complete() {
        synchronized (this.lock) {
            this.active = this.tasks.poll();
            if (this.active != null) {
                this.executor.execute(this.active);
            }
        }
    }

    /** The same as complete. */
    public void release() {
        complete();
    }
}
