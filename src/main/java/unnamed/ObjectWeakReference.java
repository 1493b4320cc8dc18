package unnamed;

import java.lang.ref.WeakReference;

/**
 * Weak reference to any object, adding nothing beyond WeakReference itself.
 */
public final class ObjectWeakReference extends WeakReference {
    public ObjectWeakReference(Object obj) {
        super(obj);
    }
}
