package unnamed;

import java.time.Instant;

public interface EventBuilder {
    EventBuilder put(AttributeKey key, Object value);

    /**
     * Null or empty attributes leave the builder untouched. Otherwise each entry is handed to a
     * consumer bound to this builder. Returns this for chaining.
     */
    default EventBuilder setAttributes(Attributes attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            final EventBuilder eventBuilder = this;
            attributes.forEach(new DispatchingConsumer(3, eventBuilder));
        }
        return this;
    }

    EventBuilder setLabel(String label);

    EventBuilder setTimestamp(Instant timestamp);

    EventBuilder setSource(EventSource source);

    void flush();
}
