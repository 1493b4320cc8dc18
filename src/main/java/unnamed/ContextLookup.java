package unnamed;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;

/**
 * Finds the span a context holds (Span.fromContext: an invalid span when it holds none).
 */
public final class ContextLookup {
    private ContextLookup() {
    }

    public static ContextEntry lookup(Context context) {
        return new ContextEntry(Span.fromContext(context).getSpanContext());
    }
}
