package unnamed;

/**
 * Holds a task to run once, later (the executor that reports an activity as fully drawn on its
 * next frame): pendingRunnable is the task still to run, null once it ran.
 */
public final class DeferredRunnableHolder {
    public Runnable pendingRunnable;
}
