package unnamed;

import java.lang.ref.WeakReference;

/**
 * Firebase Messaging's topics store (TopicsStore): the queue of topic subscribe and unsubscribe
 * operations still to sync; one per process, held weakly in cachedRef.
 */
public final class InstanceIdCache {
    public static WeakReference cachedRef;

    public PrefsFlushTask store;
}
