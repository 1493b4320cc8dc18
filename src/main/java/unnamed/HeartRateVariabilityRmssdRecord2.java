/*
 * Immutable heart-rate-variability RMSSD sample holding a time, a nullable zone offset, a value in
 * milliseconds and metadata, which getDevice returns. Each instance is validated at construction:
 * from API 34 the whole record goes to RecordValidator, and on earlier releases the value alone
 * must lie between 1 and 200. equals, hashCode and toString all cover the same four fields.
 */
package unnamed;

import android.os.Build;

import java.time.Instant;
import java.time.ZoneOffset;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;

public final class HeartRateVariabilityRmssdRecord2 implements DeviceProvider {
    public final Instant time;
    public final ZoneOffset zoneOffset;
    public final double heartRateVariabilityMillis;

    public HeartRateVariabilityRmssdRecord2(Instant time, ZoneOffset zoneOffset, double heartRateVariabilityMillis, Metadata metadata) {
        this.time = time;
        this.zoneOffset = zoneOffset;
        this.heartRateVariabilityMillis = heartRateVariabilityMillis;
        this.metadata = metadata;
        // Validation runs only after every field is assigned, because RecordValidator is handed
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RecordValidator.validate(this);
        } else { AppUtilsKt.requireInRange(heartRateVariabilityMillis, (double) 1, (double) 200, "heartRateVariabilityMillis"); }
    }
    public final Metadata metadata;
    @Override
    public final Metadata getDevice() { return this.metadata; }
    @Override
    public final boolean equals(Object other) {
        // Only zoneOffset goes through the null-tolerant comparison; time and metadata are
        // dereferenced directly, and the value is compared with ==.
        if (this != other) { if (other instanceof HeartRateVariabilityRmssdRecord2) { double thisMillis = this.heartRateVariabilityMillis; double otherMillis = ((HeartRateVariabilityRmssdRecord2) other).heartRateVariabilityMillis; if (thisMillis == otherMillis && this.time.equals(((HeartRateVariabilityRmssdRecord2) other).time) && Intrinsics.areEqual(this.zoneOffset, ((HeartRateVariabilityRmssdRecord2) other).zoneOffset) && this.metadata.equals(((HeartRateVariabilityRmssdRecord2) other).metadata)) { return true; } } return false; } else { return true; } }
    /**
     * A null offset adds 0; value, time, offset and metadata are chained with the factor 31 in
     * that order.
     */
    @Override
    public final int hashCode() { int hash = WidgetUtils.hashCombine(Double.hashCode(this.heartRateVariabilityMillis) * 31, 31, this.time); ZoneOffset offset = this.zoneOffset; int offsetHash = 0; if (offset != null) { offsetHash = offset.hashCode(); } return (hash + offsetHash) * 31 + this.metadata.hashCode(); }
    /**
     * The text names the record without the trailing 2 and closes with ')' after the metadata.
     */
    @Override
    public final String toString() { StringBuilder builder = new StringBuilder("HeartRateVariabilityRmssdRecord(time="); builder.append(this.time); builder.append(", zoneOffset="); builder.append(this.zoneOffset); builder.append(", heartRateVariabilityMillis="); builder.append(this.heartRateVariabilityMillis); builder.append(", metadata="); return WidgetUtils.appendMetadata(builder, this.metadata, ')'); }
}
