package unnamed;

import android.os.Build;

import java.time.Instant;
import java.time.ZoneOffset;

public final class RestingHeartRateRecord2 implements DeviceProvider {
    /**
     * These three specs differ only in aggregation; they share the data name "RestingHeartRate"
     * and the unit "bpm".
     */
    public static final MetricSpec AVERAGE_BPM = new MetricSpec(new MetricConverter(), "RestingHeartRate", AggregationKind.AVERAGE, "bpm");
    public static final MetricSpec MINIMUM_BPM = new MetricSpec(new MetricConverter(), "RestingHeartRate", AggregationKind.MINIMUM, "bpm");
    public static final MetricSpec MAXIMUM_BPM = new MetricSpec(new MetricConverter(), "RestingHeartRate", AggregationKind.MAXIMUM, "bpm");
    public final Instant time;

    public final ZoneOffset zoneOffset;

    public final long beatsPerMinute;

    public final RecordMetadata metadata;

    public RestingHeartRateRecord2(
            Instant time,
            ZoneOffset zoneOffset,
            long beatsPerMinute,
            RecordMetadata metadata) {
        this.time = time;
        this.zoneOffset = zoneOffset;
        this.beatsPerMinute = beatsPerMinute;
        this.metadata = metadata;
        // From API 34, RecordValidator checks the record. Below that, the check is done here:
        // negatives throw and 300 is the upper limit, so 0 and 300 pass while -1 fails.
        if (Build.VERSION.SDK_INT >= 34) {
            RecordValidator.validate(this);
        } else {
            if (beatsPerMinute < 0) {
                MultiFunctionAdapter.throwIllegalArgument("beatsPerMinute".concat(" must not be negative"));
                throw null;
            }
            AppUtilsKt.requireNotAbove(beatsPerMinute, 300L, "beatsPerMinute");
        }
    }

    @Override
    public final RecordMetadata getDevice() {
        return this.metadata;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RestingHeartRateRecord2)) {
            return false;
        }
        final RestingHeartRateRecord2 restingHeartRateRecord = (RestingHeartRateRecord2) o;
        // Only zoneOffset is compared null-tolerantly. time and metadata are dereferenced directly
        // and must be non-null.
        return this.beatsPerMinute == restingHeartRateRecord.beatsPerMinute
                && this.time.equals(restingHeartRateRecord.time)
                && ObjectUtils.areEqual(this.zoneOffset, restingHeartRateRecord.zoneOffset)
                && this.metadata.equals(restingHeartRateRecord.metadata);
    }

    @Override
    public final int hashCode() {
        // This uses the same four fields as equals. A null zoneOffset hashes as 0, so equal
        // records hash alike.
        int g = WidgetUtils.addHash(Long.hashCode(this.beatsPerMinute) * 31, 31, this.time);
        final ZoneOffset zoneOffset = this.zoneOffset;
        int hashCode = 0;
        if (zoneOffset != null) {
            hashCode = zoneOffset.hashCode();
        }
        g = (g + hashCode) * 31;
        return this.metadata.hashCode() + g;
    }

    @Override
    public final String toString() {
        // The label printed is RestingHeartRateRecord, without the 2.
        final StringBuilder sb = new StringBuilder("RestingHeartRateRecord(time=");
        sb.append(this.time);
        sb.append(", zoneOffset=");
        sb.append(this.zoneOffset);
        sb.append(", beatsPerMinute=");
        sb.append(this.beatsPerMinute);
        sb.append(", metadata=");
        return WidgetUtils.appendAndClose(sb, this.metadata, ')');
    }
}
