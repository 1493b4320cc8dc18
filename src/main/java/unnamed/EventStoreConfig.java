/*
 * Immutable settings for an event store: a storage cap in bytes, a batch size for loads, a timeout
 * in milliseconds for entering a critical section, the age at which events are cleaned up, and a
 * per-row blob byte cap. equals compares all five fields, and hashCode mixes them in the same
 * order.
 */
package unnamed;

public final class EventStoreConfig {

    /**
     * The storage cap of 10485760 bytes is 10 MiB (10 × 1048576), and the per-row blob cap of
     * 81920 bytes is 80 KiB (80 × 1024).
     */
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(
            10485760L, 200, 10000, 604800000L, 81920);

    public final long maxStorageSizeInBytes;

    public final int loadBatchSize;

    public final int criticalSectionEnterTimeoutMs;

    public final long eventCleanUpAge;

    public final int maxBlobByteSizePerRow;

    public EventStoreConfig(
            long maxStorageSizeInBytes,
            int loadBatchSize,
            int criticalSectionEnterTimeoutMs,
            long eventCleanUpAge,
            int maxBlobByteSizePerRow) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
        this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
        this.eventCleanUpAge = eventCleanUpAge;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EventStoreConfig) {
            EventStoreConfig that = (EventStoreConfig) o;
            return this.maxStorageSizeInBytes == that.maxStorageSizeInBytes
                    && this.loadBatchSize == that.loadBatchSize
                    && this.criticalSectionEnterTimeoutMs == that.criticalSectionEnterTimeoutMs
                    && this.eventCleanUpAge == that.eventCleanUpAge
                    && this.maxBlobByteSizePerRow == that.maxBlobByteSizePerRow;
        }
        return false;
    }

    public int hashCode() {
        // For each field in turn the hash is multiplied by 1000003 and then XORed with that field,
        // starting from 1. The long arithmetic wraps on overflow, and the final cast keeps only
        // the low 32 bits.
        long h$ = 1L;
        h$ *= 1000003L;
        // Each long field is folded to 32 bits by XORing its high half into its low half, the same
        // way Long.hashCode does, so both halves affect the hash.
        h$ ^= (this.maxStorageSizeInBytes >>> 32) ^ this.maxStorageSizeInBytes;
        h$ *= 1000003;
        h$ ^= this.loadBatchSize;
        h$ *= 1000003;
        h$ ^= this.criticalSectionEnterTimeoutMs;
        h$ *= 1000003;
        h$ ^= (this.eventCleanUpAge >>> 32) ^ this.eventCleanUpAge;
        h$ *= 1000003;
        h$ ^= this.maxBlobByteSizePerRow;
        return (int) h$;
    }

    public String toString() {
        return "EventStoreConfig{"
                + "maxStorageSizeInBytes=" + this.maxStorageSizeInBytes + ", "
                + "loadBatchSize=" + this.loadBatchSize + ", "
                + "criticalSectionEnterTimeoutMs=" + this.criticalSectionEnterTimeoutMs + ", "
                + "eventCleanUpAge=" + this.eventCleanUpAge + ", "
                + "maxBlobByteSizePerRow=" + this.maxBlobByteSizePerRow + "}";
    }
}
