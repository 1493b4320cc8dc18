package unnamed;

/**
 * A dependency that SuspendContinuation9 saves across a suspension of CoroutineOwner.execute.
 */
public interface Dependency {
}
