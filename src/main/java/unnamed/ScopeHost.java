package unnamed;

import kotlinx.coroutines.CoroutineScope;

/**
 * Whatever owns the coroutine scope that a ScopeState's pending work runs in.
 */
public interface ScopeHost {
    CoroutineScope getCoroutineScope();
}
