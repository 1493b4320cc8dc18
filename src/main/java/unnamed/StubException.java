package unnamed;

/** Thrown after a delegated task returns, to end the task that ran it ({@link DelegatingTask}). */
public final class StubException extends RuntimeException {
}
