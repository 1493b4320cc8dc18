/*
 * Collects a record, the Severity stored as constraints, the Value stored as backoff, a timestamp
 * and attributes, and emits it as one RecordSnapshot through the shared sink on flush. Each setter
 * comes in two forms, one returning EventBuilder and one RecordBuilderBase, writing the same state
 * so either chain works. Attributes go through putInputInternal into a lazily built cache.
 */
package unnamed;

import io.opentelemetry.api.common.Value;
import io.opentelemetry.api.logs.Severity;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;

import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public final class TaggedWorkRequestBuilder extends RecordBuilderBase implements EventBuilder {

    /**
     * Null until the first accepted attribute; flush passes it as it is, null included.
     */
    public AttributeCache cache;

    @Override
    public EventBuilder setAttributes(AttributeBag attrs) {
        // A null or empty bag is ignored; otherwise each entry is forwarded back into this
        // builder.
        if (attrs != null && !attrs.isEmpty()) {
            attrs.forEach(new AttributeForwarder(2, this));
        }
        return this;
    }

    @Override
    public final EventBuilder setConstraints(Severity n) {
        this.constraints = n;
        return this;
    }

    @Override
    public final EventBuilder put(AttributeName key, Object value) {
        this.putInputInternal(key, value);
        return this;
    }

    @Override
    public final RecordBuilderBase addInputBase(AttributeName k, Object v) {
        this.putInputInternal(k, v);
        return this;
    }

    @Override
    public final RecordBuilderBase setBackoff(Value b) {
        this.backoff = b;
        return this;
    }

    @Override
    public final EventBuilder setTag(String t) {
        super.setTagBase(t);
        return this;
    }

    @Override
    public final RecordBuilderBase setTagBase(String t) {
        super.setTagBase(t);
        return this;
    }

    @Override
    public final RecordBuilderBase setConstraintsBase(Severity n) {
        this.constraints = n;
        return this;
    }

    @Override
    public final EventBuilder setTimestamp(Instant t) {
        super.setTimeBase(t);
        return this;
    }

    @Override
    public final RecordBuilderBase setTimeBase(Instant t) {
        super.setTimeBase(t);
        return this;
    }

    @Override
    public final void flush() {
        SharedState state;
        state = this.sharedState;
        // Once the shared state holds a shutdown result, flush emits nothing.
        if (state.shutdownResult != null) {
            return;
        }

        var dispatcher = Context.current();
        Instant c = Clock.systemUTC().instant();
        // Observed time in epoch nanoseconds: seconds times 1e9 plus the nano part; e.g. 12 s and
        // 500 ns give 12000000500.
        long u = TimeUnit.SECONDS.toNanos(c.getEpochSecond());
        long n = c.getNano();
        long l = u + n;
        LimitsConfig limits = (LimitsConfig) state.limitsSupplier.get();
        // The span context comes from the current context, so the record carries whatever span is
        // active on this thread.
        SpanContext a = ContextLookup.lookup(dispatcher).value;

        {
            var recordPublisher = state.sink;
            var task = new RecordSnapshot(state.resource, this.scope, this.timestamp, l, a, this.constraints, this.backoff, cache);

            recordPublisher.emit(dispatcher, task);
        }
    }

    public TaggedWorkRequestBuilder(SharedState sharedState, InstrumentationScopeInfo scope) {
        super(sharedState, scope);
    }

    public final void putInputInternal(AttributeName key, Object input){
        // A null key, an empty key name or a null value is dropped without error.
        if (key == null || key.key.isEmpty() || input == null) {
            return;
        }

        var instrumentedKey = ResolvedAttribute.of(key);
        // A key whose resolved form has an empty name is dropped too.
        if (instrumentedKey.key.isEmpty()) {
            return;
        }
        if (cache == null) {
            // Create the cache lazily, sized from the configured limits.
            LimitsConfig cacheConfig = this.limits;
            // Capacity comes from the configured attribute limit.
            int capacity = cacheConfig.maxAttributes;
            cache = new AttributeCache(capacity, (long) 128);
        }
        cache.put(instrumentedKey, input);
    }
}
