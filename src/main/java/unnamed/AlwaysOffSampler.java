/*
 * Singleton sampler whose name method and toString both return the fixed label AlwaysOffSampler.
 */
package unnamed;

public enum AlwaysOffSampler implements OtelSampler {
    INSTANCE;

    AlwaysOffSampler() {
    }

    @Override
    public final String a() {
        return "AlwaysOffSampler";
    }

    @Override
    public final String toString() {
        return "AlwaysOffSampler";
    }
}
