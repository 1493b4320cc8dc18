package unnamed;

import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;

/**
 * The span processor of a tracer that has none (OpenTelemetry's NoopSpanProcessor): it needs no
 * span start or end and does nothing with them.
 */
public final class EmptyInterceptor implements SpanProcessor {
    public static final EmptyInterceptor INSTANCE = new EmptyInterceptor();

    private EmptyInterceptor() {
    }

    @Override
    public void onStart(Context parentContext, ReadWriteSpan span) {
    }

    @Override
    public boolean isStartRequired() {
        return false;
    }

    @Override
    public void onEnd(ReadableSpan span) {
    }

    @Override
    public boolean isEndRequired() {
        return false;
    }

    @Override
    public String toString() {
        return "NoopSpanProcessor{}";
    }
}
