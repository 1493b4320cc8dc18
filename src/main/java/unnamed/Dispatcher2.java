package unnamed;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * One class standing for several small shared objects, told apart by kind.
 */
public final class Dispatcher2 {
    public final int kind;

    public Dispatcher2(int kind) {
        this.kind = kind;
    }

    // Kind 5: datatransport's TransportContext builder (TransportContext.defaultBuilder), whose
    // priority starts at DEFAULT; the flag is the second argument it is made with.
    public boolean flag;
    public com.google.android.datatransport.Priority priority;

    public Dispatcher2(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    // Glide's active-resource cache (ActiveResources): resources in use, held by weak references
    // keyed by their cache key; a collected reference comes back through referenceQueue.

    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public final HashMap activeResources = new HashMap();

    /** A resource's weak reference was cleared: the resource is no longer active. */
    public void handleCleared(KeyedWeakReference ref) {
        synchronized (this) {
            if (activeResources.get(ref.key) == ref) {
                activeResources.remove(ref.key);
            }
        }
    }
}
