package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.datatransport.runtime.backends.BackendResponse;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * datatransport's uploader (Uploader): sends the events that store holds for a transport context
 * through the context's backend in registry, on executor, inside the guard's critical sections,
 * and hands failed attempts to the work scheduler dispatcher.
 */
public final class EventStore {
    public final Context context;
    public final ComponentStore registry;
    public final Scheduler2 store;
    public final Dispatcher2 dispatcher;
    public final Executor executor;
    public final Scheduler2 scheduler;
    public final WallClock clock;
    public final WallClock uptimeClock;
    public final Scheduler2 metricsStore;

    public EventStore(Context context, ComponentStore registry, Scheduler2 store, Dispatcher2 dispatcher, Executor executor, Scheduler2 guard, WallClock clock, WallClock uptimeClock, Scheduler2 metricsStore) {
        this.context = context;
        this.registry = registry;
        this.store = store;
        this.dispatcher = dispatcher;
        this.executor = executor;
        this.scheduler = guard;
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.metricsStore = metricsStore;
    }

    /** Runs upload attempt number attempt of the context on executor, then callback. */
    public void upload(TransportContext transportContext, int attempt, Runnable callback) {
        executor.execute(new PhotoLoadTask(this, transportContext, attempt, callback));
    }

    /**
     * Sends the context's stored events, batch after batch, through its backend. Events of a
     * backend that is not registered are dropped; a batch the backend could not take for now stays
     * stored and attempt number attempt + 1 is scheduled.
     */
    public BackendResponse scheduleUpload(TransportContext transportContext, int attempt) {
        TransportBackend backend = registry.get(transportContext.backendName);
        BackendResponse response = BackendResponse.ok(0L);
        while (true) {
            List events = (List) scheduler.post(() -> store.loadBatch(transportContext));
            if (events.isEmpty()) {
                return response;
            }
            if (backend == null) {
                Log.d("TRuntime.Uploader", "Unknown backend for " + transportContext + ", deleting event batch for it...");
                response = BackendResponse.fatalError();
            } else {
                response = backend.send(transportContext, events);
            }
            if (response.getStatus() == BackendResponse.Status.TRANSIENT_ERROR) {
                scheduler.post(() -> {
                    store.recordFailure(events);
                    return null;
                });
                dispatcher.dispatch(transportContext, attempt + 1, true);
                return response;
            }
            scheduler.post(() -> {
                store.recordSuccess(events);
                return null;
            });
        }
    }
}
