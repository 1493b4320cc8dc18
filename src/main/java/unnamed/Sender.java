package unnamed;

/** Receives the values and the errors of a task ({@link SafeRunnable}, {@link StatusCallback}). */
public interface Sender {
    void reportError(Exception error);

    void deliver(Object value);

    /** Settles the task with a result (a Play services task completion). */
    void complete(Object result);
}
