package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An HTTP exporter of telemetry (OpenTelemetry's HttpExporter): what it exports (type, for the
 * log), its export metrics, its sender's configuration and whether it is shut down.
 */
public final class CallState {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final String type;
    public final EntrySource handler;
    public final RequestConfig config;

    public CallState(String type, EntrySource handler, RequestConfig config) {
        this.type = type;
        this.handler = handler;
        this.config = config;
    }
}
