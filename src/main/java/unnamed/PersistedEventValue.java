package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Value type in which the id, transport context and event all take part in equality and hashing.
 */
public final class PersistedEventValue {
    public final long id;
    public final TransportContext transportContext;
    public final EventInternal event;

    public PersistedEventValue(long id, TransportContext transportContext, EventInternal event) {
        this.id = id;
        this.transportContext = transportContext;
        this.event = event;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PersistedEventValue) {
            PersistedEventValue other = (PersistedEventValue) obj;
            return this.id == other.id && this.transportContext.equals(other.transportContext) && this.event.equals(other.event);
        }
        return false;
    }

    public final int hashCode() {
        long value = this.id;
        // The long id is folded to int by xoring its halves. It is then mixed with the context and
        // event using the 1000003 multiplier.
        return this.event.hashCode() ^ ((((((int) (value ^ (value >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003);
    }

    public final String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
