package unnamed;

import io.opentelemetry.context.ContextKey;

/**
 * A key of a context's entries (OpenTelemetry's DefaultContextKey): known by identity, named for
 * debugging.
 */
public final class ContextElementKey implements ContextKey<Object> {
    public final String name;

    public ContextElementKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
