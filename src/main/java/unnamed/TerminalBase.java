package unnamed;

/**
 * Base of a terminal job state: a state that tells whether it ended by cancellation.
 */
public abstract class TerminalBase {
    public abstract boolean isCancelled();
}
