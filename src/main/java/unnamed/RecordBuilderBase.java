package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Value;
import io.opentelemetry.api.logs.Severity;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

/**
 * The OpenTelemetry SDK's log record builder (SdkLogRecordBuilder): it keeps the logger's shared
 * state, the log limits read from it when the builder is made, the instrumentation scope, and what
 * the record has been given so far (timestamp, severity as constraints, body as backoff). The
 * extended builder, TaggedWorkRequestBuilder, keeps the attributes and emits the record.
 */
public abstract class RecordBuilderBase implements EventBuilder {
    public final SharedState sharedState;
    public final InstrumentationScopeInfo scope;
    public final LimitsConfig limits;
    /** Epoch nanoseconds, 0 until a timestamp is set. */
    public long timestamp;
    public Severity constraints;
    public Value backoff;

    public RecordBuilderBase(SharedState sharedState, InstrumentationScopeInfo scope) {
        this.sharedState = sharedState;
        this.scope = scope;
        this.limits = (LimitsConfig) sharedState.limitsSupplier.get();
    }

    public abstract RecordBuilderBase addInputBase(AttributeName key, Object value);

    public abstract RecordBuilderBase setBackoff(Value body);

    public abstract RecordBuilderBase setConstraintsBase(Severity severity);

    /** The body becomes the given text. */
    public RecordBuilderBase setTagBase(String body) {
        this.backoff = Value.of(body);
        return this;
    }

    /** The timestamp in epoch nanoseconds: second 2 and nano 500 give 2_000_000_500. */
    public RecordBuilderBase setTimeBase(Instant instant) {
        this.timestamp = TimeUnit.SECONDS.toNanos(instant.getEpochSecond()) + instant.getNano();
        return this;
    }

    /** An attribute under a plain key goes in under the extended key of the same name. */
    public RecordBuilderBase putAttribute(AttributeKey key, Object value) {
        if (key == null) {
            return this;
        }
        return addInputBase(new AttributeName(key.getKey()), value);
    }

    @Override
    public EventBuilder put(AttributeKey key, Object value) {
        return putAttribute(key, value);
    }

    @Override
    public EventBuilder setLabel(String label) {
        return setTag(label);
    }

    @Override
    public EventBuilder setSource(Severity severity) {
        return setConstraints(severity);
    }
}
