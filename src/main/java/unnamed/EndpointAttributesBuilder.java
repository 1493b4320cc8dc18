package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;

/**
 * Builds the attributes of an exporter's endpoint (OpenTelemetry's AttributesBuilder).
 */
public final class EndpointAttributesBuilder {
    private final AttributesBuilder builder = Attributes.builder();

    public EndpointAttributesBuilder put(AttributeKey key, Object value) {
        builder.put(key, value);
        return this;
    }

    public Attributes build() {
        return builder.build();
    }
}
