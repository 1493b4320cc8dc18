package unnamed;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.resources.Resource;

import java.util.ArrayList;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * Process-wide listener list and lock; the logger is fetched but not stored.
 */
public abstract class SharedState {
    public static final ArrayList LISTENERS;
    public static final Object LOCK;

    static {
        Logger.getLogger(SharedState.class.getName());
        LISTENERS = new ArrayList();
        LOCK = new Object();
    }

    // It also plays OpenTelemetry's LoggerSharedState, what a logger's record builders share: the
    // result of the logger provider's shutdown (null while it runs), the log limits (LimitsConfig),
    // where emitted records go, and the resource they describe.
    public volatile CompletableResultCode shutdownResult;
    public Supplier limitsSupplier;
    public RecordSink sink;
    public Resource resource;
}
