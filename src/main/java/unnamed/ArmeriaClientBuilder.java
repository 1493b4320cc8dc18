package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The API calls of a Google API client whose results are still pending (Play services'
 * PendingResultsTracker): a call leaves pending when its result is released, through
 * releaseHook.
 */
public final class ArmeriaClientBuilder {
    public final Set pending = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));
    public final ReleaseHook releaseHook = pending::remove;
}
