package unnamed;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * The push SDK's outcome events controller (OneSignal's OutcomeEventsController): process makes
 * the outcome event of a name, weight and session time under the given influences and sends it to
 * the backend (suspending; SuspendContinuation7 keeps its state).
 */
public abstract class OutcomeTracker {
    public abstract Object process(String name, float weight, long sessionTime, List influences, Continuation continuation);
}
