package unnamed;

/**
 * Scope that SuspendInvocation saves across a suspension of SuspendScope.execute.
 */
public interface InvocationScope {
}
