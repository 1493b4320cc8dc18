/*
 * One blood oxygen reading: the instant it was taken, an optional zone offset, a percentage and
 * record metadata, all fixed at construction. The constructor rejects bad percentages. On API 34
 * and up it hands the whole record to DeviceValidator. Below that it checks the value against 0
 * and 100 itself. equals, hashCode and toString cover all four fields.
 */
package unnamed;

import android.os.Build;

import java.time.Instant;
import java.time.ZoneOffset;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;
import androidx.health.connect.client.units.Percentage;

/**
 * Captures the oxygen saturation in blood.
 */
public final class OxygenSaturationRecord2 implements DeviceProvider {

    public final Metadata metadata;
    public final Percentage percentage;
    public final Instant time;
    public final ZoneOffset zoneOffset;

    /**
     * @param time       The point in time when the measurement was taken.
     * @param zoneOffset The zone offset of the user when the measurement was taken.
     * @param percentage Oxygen saturation. Valid range is 0-100 (in percentage).
     * @param metadata   Set of metadata associated with the record.
     */
    public OxygenSaturationRecord2(Instant time, ZoneOffset zoneOffset, Percentage percentage, Metadata metadata) {
        // The value is read before any field is assigned, so a null percentage fails here with no
        // field set.
        double dValue = percentage.getValue();
        this.time = time;
        this.zoneOffset = zoneOffset;
        this.percentage = percentage;
        this.metadata = metadata;
        // UPSIDE_DOWN_CAKE is API 34. From there on, validation of the finished record is left to
        // DeviceValidator; only older devices run the two bound checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            DeviceValidator.validate(this);
        } else {
            // The lower bound 0 is checked first, then the upper bound 100.0; 100.0 itself is
            // passed as the limit.
            AppUtilsKt.requireNonNegative(dValue, "percentage");
            AppUtilsKt.requireNotAbove(dValue, 100.0d, "percentage");
        }
    }

    @Override
    public final Metadata getDevice() {
        return this.metadata;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OxygenSaturationRecord2)) {
            return false;
        }
        OxygenSaturationRecord2 oxygenSaturationRecord2 = (OxygenSaturationRecord2) other;
        // zoneOffset may be null, so it is compared with areEqual; the other three fields are
        // compared with their own equals.
        return this.percentage.equals(oxygenSaturationRecord2.percentage) && this.time.equals(oxygenSaturationRecord2.time) && Intrinsics.areEqual(this.zoneOffset, oxygenSaturationRecord2.zoneOffset) && this.metadata.equals(oxygenSaturationRecord2.metadata);
    }

    @Override
    public final int hashCode() {
        // The percentage's double hash times 31 is combined with time through hashCombine. The
        // zone offset's hash, or 0 when it is null, is added, and the sum is multiplied by 31
        // before the metadata hash is added.
        int iCombineHash = WidgetUtils.hashCombine(Double.hashCode(this.percentage.getValue()) * 31, 31, this.time);
        ZoneOffset zoneOffset = this.zoneOffset;
        return ((iCombineHash + (zoneOffset != null ? zoneOffset.hashCode() : 0)) * 31) + this.metadata.hashCode();
    }

    @Override
    public final String toString() {
        // The text starts with the name OxygenSaturationRecord, without the 2, and
        // appendRecordString receives the metadata and the closing ')'.
        return WidgetUtils.appendRecordString(new StringBuilder("OxygenSaturationRecord(time=").append(this.time)
                .append(", zoneOffset=").append(this.zoneOffset).append(", percentage=").append(this.percentage)
                .append(", metadata="), this.metadata, ')');
    }
}
