/*
 * Closeable scope whose withResource runs a suspend block, taking a flag.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResourceScope extends AutoCloseable {
    Object withResource(boolean flag, SuspendBlock block, Continuation continuation);
}
