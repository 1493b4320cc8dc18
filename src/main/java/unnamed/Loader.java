package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Loads in a suspending call; LoadContinuation keeps the key and pending entries across it.
 */
public interface Loader {
    Object load(Continuation continuation);
}
