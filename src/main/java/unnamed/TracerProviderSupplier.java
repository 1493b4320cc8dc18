package unnamed;

import io.opentelemetry.api.trace.Tracer;

public final class TracerProviderSupplier implements r15 {

  // Resolved from the incubator provider's class name, with a new instance of this class as the default.
  public static final r15 INSTANCE =
      (r15) g95.C(
          "io.opentelemetry.api.incubator.trace.ExtendedDefaultTracerProvider",
          new TracerProviderSupplier());

  /**
   * Returns the static field yn0.a instead of creating a new object on each call.
   */
  @Override
  public final Tracer get() {
    return yn0.a;
  }
}
