/*
 * Provider whose get forwards to a volatile delegate, so a delegate set on one thread is seen by
 * others; get needs the delegate set first.
 */
package unnamed;

import com.google.firebase.inject.Provider;

public final class DelegatingSupplier implements Provider {
    public static final IndexedHandler DEFAULT_HANDLER = new IndexedHandler(0);
    public static final IndexedProvider DEFAULT_POLICY = new IndexedProvider(5);
    public IndexedHandler handler;
    public volatile Provider delegate;

    @Override
    public Object get() {
        return this.delegate.get();
    }
}
