/*
 * Dispatches a path with a function block as a call that can suspend through the continuation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface RequestDispatcher {
    Object dispatch(String path, Function1 block, ContinuationImpl continuation);
}
