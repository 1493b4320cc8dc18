package unnamed;

/**
 * The trace sampler of the crash reporter's OpenTelemetry SDK, as far as its callers go: a() is
 * the sampler's description (AlwaysOffSampler answers "AlwaysOffSampler").
 */
public interface OtelSampler {
    String a();
}
