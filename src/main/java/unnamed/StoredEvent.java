package unnamed;

import com.google.android.datatransport.runtime.EventInternal;

/**
 * An event the datatransport event store holds (the runtime's PersistedEvent): its row id, the
 * transport context it is for, and the event.
 */
public final class StoredEvent {
    public final long id;
    public final TransportContext context;
    public final EventInternal event;

    public StoredEvent(long id, TransportContext context, EventInternal event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
