package unnamed;

import java.util.function.Supplier;

/**
 * The exporter metrics of the legacy schema (OpenTelemetry's LegacyExporterMetrics), recorded on
 * the meter provider that supplier gives, for an exporter of the given type; KEY names the
 * instrumentation scope they are recorded under.
 */
public final class SupplierSource {
    public static final String KEY = "io.opentelemetry.exporters";

    public final Supplier meterProviderSupplier;
    public final KeyedSourceSpec exporterType;

    public SupplierSource(Supplier meterProviderSupplier, KeyedSourceSpec exporterType) {
        this.meterProviderSupplier = meterProviderSupplier;
        this.exporterType = exporterType;
    }
}
