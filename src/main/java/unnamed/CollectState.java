package unnamed;

/**
 * State that SuspendContinuation13 saves across a suspension of SuspendOwner.collect.
 */
public interface CollectState {
}
