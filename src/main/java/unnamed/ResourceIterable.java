/*
 * Wraps a RuntimeHolder as an Iterable that creates one ResourceIterator lazily and returns that
 * same iterator from every iterator() call. iterator() is synchronized on a private lock, so
 * concurrent first calls still create only one iterator. close() uses an atomic flag, so repeated
 * or concurrent calls close the source once.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public final class ResourceIterable implements Iterable, Closeable {
    public ResourceIterator cachedIterator;
    public final RuntimeHolder source;
    public final DispatchHolder config;
    public final ActionRegistry dispatcher;
    public final Logger logger;
    public final AtomicBoolean closed;
    public final Object lock;

    {
        dispatcher = ActionRegistry.DEFAULT;
        logger = Logger.getLogger(ResourceIterable.class.getName());
        closed = new AtomicBoolean(false);
        lock = new Object();
    }

    public ResourceIterable(RuntimeHolder source, DispatchHolder config) {
        this.source = source; this.config = config;
    }

    @Override
    public final void close() throws IOException {
        // Only the call that flips the flag from false to true closes the source.
        if (closed.compareAndSet(false, true)) {
            source.close();
        }
    }

    @Override
    public final Iterator iterator() {
        synchronized (lock) {
            if (cachedIterator == null) {
                // The iterator is cached, so a second iteration continues from wherever the first
                // one stopped rather than starting over.
                cachedIterator = new ResourceIterator(source, dispatcher);
            }
            return cachedIterator;
        }
    }

}
