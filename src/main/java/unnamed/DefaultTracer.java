package unnamed;

import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.api.trace.TracerProvider;

/**
 * OpenTelemetry's DefaultTracer (obfuscated): a is the shared no-op tracer, whose spans record
 * nothing; the API's own no-op provider hands out that same tracer.
 */
public final class DefaultTracer {
    public static final Tracer a = TracerProvider.noop().get("");

    private DefaultTracer() {
    }
}
