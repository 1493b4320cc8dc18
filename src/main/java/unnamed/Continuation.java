/*
 * Callback that exposes a coroutine context and receives an untyped result through resumeWith.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
