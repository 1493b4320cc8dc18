/*
 * Keeps handlers grouped by type. Each type maps to a ConcurrentHashMap from handler to the
 * dispatcher it runs on. register files an IndexErrors under BinaryIo with the default dispatcher;
 * the pending queue starts empty and is not used here.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry implements ServiceProvider, ServiceLifecycle {
    public final DefaultDispatcher dispatcher;
    public final HashMap handlersByType;
    public ArrayDeque pendingQueue;

    public ServiceRegistry() {
        DefaultDispatcher defaultDispatcher = DefaultDispatcher.INSTANCE;
        this.handlersByType = new HashMap();
        this.pendingQueue = new ArrayDeque();
        this.dispatcher = defaultDispatcher;
    }

    public final void register(IndexErrors indexErrors) {
        DefaultDispatcher dispatcher = this.dispatcher;
        // The check-then-put on the plain HashMap runs under this object's lock. Registering the
        // same handler twice only replaces its dispatcher entry.
        synchronized (this) {
            dispatcher.getClass();
            if (!this.handlersByType.containsKey(BinaryIo.class)) {
                this.handlersByType.put(BinaryIo.class, new ConcurrentHashMap());
            }
            ((ConcurrentHashMap) this.handlersByType.get(BinaryIo.class)).put(indexErrors, dispatcher);
        }
    }
}
