/*
 * Interface for a value obtained through a coroutine continuation, plus a resolved check.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ValueSource2 {

    Object resolveValue(Continuation continuation);

    boolean isResolved();

}
