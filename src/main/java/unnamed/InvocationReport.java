package unnamed;

/**
 * A method invocation to log (Play services' GoogleApiManager telemetry message 18): the record,
 * and the telemetry configuration's version, batch period and largest batch it goes out under.
 */
public final class InvocationReport {
    public final ParcelableRecord record;
    public final int configVersion;
    public final long batchPeriodMillis;
    public final int maxBatchSize;

    public InvocationReport(ParcelableRecord record, int configVersion, long batchPeriodMillis, int maxBatchSize) {
        this.record = record;
        this.configVersion = configVersion;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxBatchSize = maxBatchSize;
    }
}
