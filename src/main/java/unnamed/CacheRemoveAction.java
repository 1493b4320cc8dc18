/*
 * When invoked with shouldRemove set, this lambda deletes key from the CacheStore behind the
 * handle and otherwise does nothing; it always returns Unit.
 */
package unnamed;

import kotlin.Unit;

public final class CacheRemoveAction extends LambdaBase implements ValueSupplier2 {

    public final boolean shouldRemove;

    public final CacheHandle cache;

    public final String key;

    public CacheRemoveAction(boolean shouldRemove, CacheHandle cache, String key) {
        super(0);
        this.shouldRemove = shouldRemove;
        this.cache = cache;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        if (shouldRemove) {
            CacheHandle cache = this.cache;
            String key = this.key;
            CacheStore store = cache.store;
            // The removal runs under store.lock so it cannot interleave with other holders of that
            // lock.
            synchronized (store.lock) {
                CacheEntryRef removed = (CacheEntryRef) store.entries.remove(key);
            }
        }
        return Unit.INSTANCE;
    }
}
