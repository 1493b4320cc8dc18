package unnamed;

import io.opentelemetry.context.ContextStorage;

/**
 * Holds the context storage of the process (OpenTelemetry's LazyStorage), the one that
 * ContextStorage.get() picks.
 */
public final class ScopeSupport {
    public static final ScopeManager current = new ScopeManager(ContextStorage.get());

    private ScopeSupport() {
    }
}
