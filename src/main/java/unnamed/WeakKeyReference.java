package unnamed;

import java.lang.ref.WeakReference;

/** A weak reference used as a map key, matched against a {@link WeakIdentityKey}. */
public final class WeakKeyReference extends WeakReference {
    public WeakKeyReference(Object referent) {
        super(referent);
    }
}
