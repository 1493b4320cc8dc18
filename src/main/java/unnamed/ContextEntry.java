package unnamed;

import io.opentelemetry.api.trace.SpanContext;

/**
 * The span found in a context, by its span context (value).
 */
public final class ContextEntry {
    public final SpanContext value;

    public ContextEntry(SpanContext value) {
        this.value = value;
    }
}
