package unnamed;

/**
 * Sink that ContinuationState3 saves across a suspension of SuspendOwner.execute.
 */
public interface OutputSink {
}
