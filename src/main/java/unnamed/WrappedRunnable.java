package unnamed;

/**
 * A task handed to a new thread or an executor in place of the bare task. mode says who wrapped
 * it: 0 the glass swatch renderer thread and 1 the widget-tap action thread (NamedThreadFactory
 * kinds 0 and 7; DispatchingExecutor kind 1 too), 3 the GAC executor thread (NamedThreadFactory
 * kind 9). The task runs unchanged on the thread that runs the wrapper.
 */
public final class WrappedRunnable implements Runnable {
    public final Runnable task;
    public final int mode;

    public WrappedRunnable(Runnable task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.task.run();
    }
}
