package unnamed;

/**
 * Source that SuspendContinuation6 saves across a suspension of SuspendOwner.process.
 */
public interface InAppDisplaySource {
}
