package unnamed;

/**
 * The session store that OneSignalAppSession keeps beside the application service; WeakRefCheck
 * clears it once the application context is gone.
 */
public interface ConsentRunner {
    void clear();

    /** Goes on with the flow that waited for a dialog fragment to attach. */
    void proceed();

    /** Runs the step it was posted for (TaskRunnable kind 4). */
    void execute();
}
