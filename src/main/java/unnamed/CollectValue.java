package unnamed;

/**
 * Value that SuspendContinuation13 saves across a suspension of SuspendOwner.collect.
 */
public interface CollectValue {
}
