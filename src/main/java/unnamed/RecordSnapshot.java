package unnamed;

import io.opentelemetry.api.common.Value;
import io.opentelemetry.api.logs.Severity;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.resources.Resource;

/**
 * An emitted log record (OpenTelemetry's SdkLogData): resource, scope, timestamp and observed
 * timestamp in epoch nanoseconds, the span context it was emitted in, severity, body, attributes.
 */
public final class RecordSnapshot {
    public final Resource resource;
    public final InstrumentationScopeInfo scope;
    public final long timestamp;
    public final long observedTimestamp;
    public final SpanContext spanContext;
    public final Severity severity;
    public final Value body;
    public final AttributeCache attributes;

    public RecordSnapshot(Resource resource, InstrumentationScopeInfo scope, long timestamp, long observedTimestamp, SpanContext spanContext, Severity severity, Value body, AttributeCache attributes) {
        this.resource = resource;
        this.scope = scope;
        this.timestamp = timestamp;
        this.observedTimestamp = observedTimestamp;
        this.spanContext = spanContext;
        this.severity = severity;
        this.body = body;
        this.attributes = attributes;
    }
}
