package unnamed;

import io.opentelemetry.api.trace.Tracer;

/**
 * A provider of tracers (OpenTelemetry's TracerProvider, obfuscated; R8 dropped the name that
 * get takes, which the default provider ignores).
 */
public interface OtelTracerProvider {
    Tracer get();
}
