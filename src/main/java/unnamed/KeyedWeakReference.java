/*
 * Weakly references a cached value while holding its Glide key and keep-alive flag strongly, so
 * both stay readable after the value is collected and the reference is queued.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import com.bumptech.glide.load.Key;

public final class KeyedWeakReference extends WeakReference {
    public final Key key;
    public ValueProvider next;
    public final boolean keepAlive;

    public KeyedWeakReference(Key key, ReferencedValue value, ReferenceQueue queue) {
        super(value, queue);
        ConstraintUtils.requireNonNull(
                "Argument must not be null", key);
        this.key = key;
        this.keepAlive = value.keepAlive;
        this.next = null;
    }
}
