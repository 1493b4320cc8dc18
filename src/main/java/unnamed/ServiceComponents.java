/*
 * Bundles one executor, a component store, a dispatcher and two schedulers, all fixed at
 * construction. The logger is named after TransportRuntime. DEFAULT is volatile, so a value
 * published by one thread is seen by other threads.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class ServiceComponents {
    public static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final ComponentStore store;
    public final Dispatcher2 config;
    public final Scheduler2 ioDispatcher;
    public final Scheduler2 mainDispatcher;

    public ServiceComponents(Executor executor, ComponentStore store, Dispatcher2 config, Scheduler2 ioDispatcher, Scheduler2 mainDispatcher) {
        this.executor = executor;
        this.store = store;
        this.config = config;
        this.ioDispatcher = ioDispatcher;
        this.mainDispatcher = mainDispatcher;
    }

    /** The runtime's scheduler (datatransport's DefaultScheduler), once RuntimeBuilder has made it. */
    public static volatile ServiceComponents DEFAULT;
}
