package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A flow source whose suspending execute ResumeContinuation4 re-enters.
 */
public interface FlowSource {
    Object execute(Object first, Object second, Object third, Object fourth, Object fifth, boolean flag,
            Continuation continuation);
}
