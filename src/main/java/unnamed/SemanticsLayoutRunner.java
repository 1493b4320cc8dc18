package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Runs a layout step in a suspending call that SuspendCallContinuation re-enters.
 */
public interface SemanticsLayoutRunner {
    Object runStep(Continuation continuation);
}
