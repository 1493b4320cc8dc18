/*
 * Delayed task whose delay in ns goes to the superclass; running and printing both delegate to the
 * wrapped task.
 */
package unnamed;

public final class TaskWrapper extends DelayedTask {

    public final TimeoutCoroutine task;

    public TaskWrapper(long ns, TimeoutCoroutine task) {
        super(ns);
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        return super.toString() + this.task;
    }
}
