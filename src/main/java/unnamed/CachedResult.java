package unnamed;

import io.opentelemetry.sdk.common.CompletableResultCode;

/**
 * The result an export returns when its exporter is shut down: OpenTelemetry's shared failed
 * CompletableResultCode (ofFailure()). An export's own result is a CompletableResultCode, as in
 * CompositeInterceptorHolder and ActionRunnable.
 */
public final class CachedResult {
    public static final CompletableResultCode PENDING = CompletableResultCode.ofFailure();

    private CachedResult() {
    }
}
