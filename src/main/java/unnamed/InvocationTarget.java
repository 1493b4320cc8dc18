package unnamed;

/**
 * Target that SuspendInvocation saves across a suspension of SuspendScope.execute.
 */
public interface InvocationTarget {
}
