package unnamed;

import io.opentelemetry.api.common.Attributes;

import java.util.function.Supplier;

/**
 * The exporter metrics of the latest semantic conventions (OpenTelemetry's
 * SemConvExporterMetrics), recorded on the meter provider that supplier gives, for the exporter's
 * signal and component, with the server address and port it exports to.
 */
public final class RemoteSource {
    public final Supplier meterProviderSupplier;
    public final int signal;
    public final KeyedSource componentId;
    public final Attributes serverAttributes;

    public RemoteSource(Supplier meterProviderSupplier, int signal, KeyedSource componentId, Attributes serverAttributes) {
        this.meterProviderSupplier = meterProviderSupplier;
        this.signal = signal;
        this.componentId = componentId;
        this.serverAttributes = serverAttributes;
    }
}
