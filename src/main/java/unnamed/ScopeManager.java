package unnamed;

import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextStorage;

/**
 * The context storage as the exporter uses it (OpenTelemetry's ContextStorage): enter makes a
 * context current until the returned scope is closed.
 */
public final class ScopeManager {
    public final ContextStorage storage;

    public ScopeManager(ContextStorage storage) {
        this.storage = storage;
    }

    public AutoCloseable enter(Context context) {
        return this.storage.attach(context);
    }
}
