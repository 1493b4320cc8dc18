package unnamed;

import io.opentelemetry.api.common.AttributeKey;

/**
 * The attribute keys of an exporter's endpoint (OpenTelemetry's server.address and server.port).
 */
public final class EndpointKeys {
    public static final AttributeKey HOST = AttributeKey.stringKey("server.address");
    public static final AttributeKey PORT = AttributeKey.longKey("server.port");

    private EndpointKeys() {
    }
}
