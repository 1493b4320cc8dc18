package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.logs.Severity;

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

    EventBuilder setSource(Severity source);

    void flush();

    // It also plays the extended builder's interface (the incubator's ExtendedLogRecordBuilder),
    // whose members TaggedWorkRequestBuilder implements: extended attributes, severity, an
    // attribute under an extended key and the body text.
    EventBuilder setAttributes(AttributeBag attributes);

    EventBuilder setConstraints(Severity severity);

    EventBuilder put(AttributeName key, Object value);

    EventBuilder setTag(String body);
}
