/*
 * Caches the first result of a wrapped Provider and hands back that same object on every later
 * get.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider delegate;
    public volatile Object instance;

    public static Provider of(Provider delegate) {
        // Returns an already-wrapped provider unchanged, so it is never wrapped twice.
        if ((Object) delegate instanceof DoubleCheckProvider) {
            return delegate;
        }
        DoubleCheckProvider provider = new DoubleCheckProvider();
        provider.instance = UNINITIALIZED;
        provider.delegate = delegate;
        return provider;
    }

    @Override
    public final Object get() {
        // Reading the volatile field outside the lock skips synchronization once a value is
        // cached.
        Object object2 = instance;
        if (object2 == UNINITIALIZED) {
            synchronized (this) {
                object2 = instance;
                if (object2 == UNINITIALIZED) {
                    // The delegate may call back into this provider and store a value before
                    // returning.
                    object2 = delegate.get();
                    Object object = instance;

                    // A different value from such a nested call means a circular dependency, so
                    // the provider throws instead of keeping either value.
                    if (object != UNINITIALIZED && object != object2) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + instance + " & " + object2 + ". This is likely due to a circular dependency.");
                    }
                    instance = object2;
                    // Releasing the delegate lets it be garbage-collected once its value is
                    // cached.
                    delegate = null;
                }
            }
        }
        return object2;
    }
}
