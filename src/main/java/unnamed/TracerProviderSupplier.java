package unnamed;

import io.opentelemetry.api.trace.Tracer;

public final class TracerProviderSupplier implements OtelTracerProvider {

  // Resolved from the incubator provider's class name, with a new instance of this class as the default.
  public static final OtelTracerProvider INSTANCE =
      (OtelTracerProvider) IncubatingApiSupport.C(
          "io.opentelemetry.api.incubator.trace.ExtendedDefaultTracerProvider",
          new TracerProviderSupplier());

  /**
   * Returns the static field DefaultTracer.a instead of creating a new object on each call.
   */
  @Override
  public final Tracer get() {
    return DefaultTracer.a;
  }
}
