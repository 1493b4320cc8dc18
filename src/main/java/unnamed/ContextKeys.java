package unnamed;

/**
 * Context keys of the exporter (OpenTelemetry's InstrumentationUtil): TRANSACTIONAL set to TRUE
 * marks the work of an export call, which instrumentation must not trace.
 */
public final class ContextKeys {
    public static final ContextElementKey TRANSACTIONAL = new ContextElementKey("suppress_instrumentation");

    private ContextKeys() {
    }
}
