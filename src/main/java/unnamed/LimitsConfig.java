package unnamed;

/**
 * OpenTelemetry's log limits (LogLimits): how many attributes a log record keeps.
 */
public final class LimitsConfig {
    public final int maxAttributes;

    public LimitsConfig(int maxAttributes) {
        this.maxAttributes = maxAttributes;
    }
}
