/*
 * Immutable resting heart-rate reading made of a time, an optional zone offset, beats per minute
 * and metadata, checked on construction and compared field by field. The three shared metrics
 * describe average, minimum and maximum aggregation of the "bpm" field under the
 * "RestingHeartRate" type.
 */
package unnamed;

import android.os.Build;

import java.time.Instant;
import java.time.ZoneOffset;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;
import androidx.health.connect.client.aggregate.AggregateMetric;
import androidx.health.connect.client.aggregate.AggregateMetric.AggregationType;

public final class RestingHeartRateRecord2 implements DeviceProvider {
    public static final AggregateMetric AVERAGE_BPM = new AggregateMetric(new MetricConverter(), "RestingHeartRate", AggregationType.AVERAGE, "bpm");
    public static final AggregateMetric MINIMUM_BPM = new AggregateMetric(new MetricConverter(), "RestingHeartRate", AggregationType.MINIMUM, "bpm");
    public static final AggregateMetric MAXIMUM_BPM = new AggregateMetric(new MetricConverter(), "RestingHeartRate", AggregationType.MAXIMUM, "bpm");
    public final Instant time;

    public final ZoneOffset zoneOffset;

    public final long beatsPerMinute;

    public final Metadata metadata;

    public RestingHeartRateRecord2(
            Instant time,
            ZoneOffset zoneOffset,
            long beatsPerMinute,
            Metadata metadata) {
        this.time = time;
        this.zoneOffset = zoneOffset;
        this.beatsPerMinute = beatsPerMinute;
        this.metadata = metadata;
        // From API 34 on, checking is handed to RecordValidator with every field already assigned.
        // Older releases check the range here, so 0 and 300 pass while -1 or 301 fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RecordValidator.validate(this);
        } else {
            if (beatsPerMinute < 0) {
                MultiFunctionAdapter.throwIllegalArgument("beatsPerMinute".concat(" must not be negative"));
                // If the helper ever returned, throw null would raise a NullPointerException, so
                // this branch never goes on to the upper-bound check.
                throw null;
            }
            AppUtilsKt.requireNotAbove(beatsPerMinute, 300L, "beatsPerMinute");
        }
    }

    /**
     * The metadata serves as the value DeviceProvider callers read.
     */
    @Override
    public final Metadata getDevice() {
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
        // time and metadata must be non-null here, while zoneOffset is compared null-safely, so
        // two records that both lack an offset still match.
        return this.beatsPerMinute == restingHeartRateRecord.beatsPerMinute
                && this.time.equals(restingHeartRateRecord.time)
                && Intrinsics.areEqual(this.zoneOffset, restingHeartRateRecord.zoneOffset)
                && this.metadata.equals(restingHeartRateRecord.metadata);
    }

    @Override
    public final int hashCode() {
        // A null zoneOffset adds 0; for 72 bpm the seed passed in is Long.hashCode(72) * 31 =
        // 2232.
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
