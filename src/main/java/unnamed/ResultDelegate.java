package unnamed;

/**
 * Delegate that ResultContinuation2 saves across a suspension of SuspendProcessor.process.
 */
public interface ResultDelegate {
}
