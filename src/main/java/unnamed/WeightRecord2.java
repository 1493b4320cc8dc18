/*
 * Immutable body-weight record with an instant, an optional zone offset, a mass and metadata. The
 * static block builds a 1000 kg upper bound and three aggregate metrics, average, minimum and
 * maximum, over the "weight" field. Each metric's converter turns the aggregated double into a
 * Mass through MassUnits.kilograms. The constructor range-checks the weight: from API level 34 on
 * through PlatformRecordValidator, and on older releases through explicit lower and upper checks.
 * Equality and hashing cover all four fields.
 */
package unnamed;

import android.os.Build;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import androidx.health.connect.client.records.metadata.Metadata;
import kotlin.jvm.internal.Intrinsics;
import androidx.health.connect.client.aggregate.AggregateMetric;
import androidx.health.connect.client.aggregate.AggregateMetric.AggregationType;
import kotlin.collections.MapsKt;

/**
 * Health record of a body weight measurement.
 */
public final class WeightRecord2 implements DeviceProvider {
    public static final Length2 ONE_THOUSAND_KILOGRAMS;
    public static final AggregateMetric AVERAGE_WEIGHT;
    public static final AggregateMetric MINIMUM_WEIGHT;
    public static final AggregateMetric MAXIMUM_WEIGHT;
    public final Instant time;
    public final ZoneOffset zoneOffset;
    public final Length2 weight;
    public final Metadata metadata;

    static {
        MassUnits u = Length2.UNIT_CONVERTER;
        // The constant is built once and serves as the upper bound in the pre-API-34 constructor
        // check.
        Length2 kg1000 = MassUnits.ofKilograms(1000.0d);
        ONE_THOUSAND_KILOGRAMS = kg1000;

        // Each metric gets its own converter instance bound to MassUnits.kilograms; only the final
        // code differs among the three converters.
        DoubleConverterFunction convertFunction = new DoubleConverterFunction(1, u, MassUnits.class, "kilograms", "kilograms(D)Landroidx/health/connect/client/units/Mass;", 0, 0, 9);
        // The three metrics share the "Weight" type name and the "weight" field; only the
        // aggregation type differs.
        AVERAGE_WEIGHT = AggregateMetric.Companion.doubleMetric$connect_client_release("Weight", AggregationType.AVERAGE, "weight", convertFunction);

        DoubleConverterFunction convertFunction2 = new DoubleConverterFunction(1, u, MassUnits.class, "kilograms", "kilograms(D)Landroidx/health/connect/client/units/Mass;", 0, 0, 11);
        MINIMUM_WEIGHT = AggregateMetric.Companion.doubleMetric$connect_client_release("Weight", AggregationType.MINIMUM, "weight", convertFunction2);

        DoubleConverterFunction convertFunction3 = new DoubleConverterFunction(1, u, MassUnits.class, "kilograms", "kilograms(D)Landroidx/health/connect/client/units/Mass;", 0, 0, 10);
        MAXIMUM_WEIGHT = AggregateMetric.Companion.doubleMetric$connect_client_release("Weight", AggregationType.MAXIMUM, "weight", convertFunction3);
    }

    public WeightRecord2(Instant instant, ZoneOffset zoneOffset, Length2 weight, Metadata recordMetadata) {
        this.time = instant;
        this.zoneOffset = zoneOffset;
        this.weight = weight;
        this.metadata = recordMetadata;
        // The version branch means exactly one validation path runs. From API 34 the explicit
        // bounds below are skipped and PlatformRecordValidator decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PlatformRecordValidator.validate(this);
        } else {
            // Weight must lie between zero and 1000 kg
            LinkedHashMap linkedHashMap = Length2.ZERO_BY_UNIT;
            // The lower bound is zero in the weight's own unit, looked up in ZERO_BY_UNIT.
            // MapsKt.getValue throws NoSuchElementException if the unit has no entry there.
            Length2 value = (Length2) MapsKt.getValue(linkedHashMap, weight.unit);
            AppUtilsKt.requireNotBelow(weight, value, "weight");
            // For example, 80 kg passes both checks, while 1200 kg fails this upper check against
            // ONE_THOUSAND_KILOGRAMS.
            AppUtilsKt.requireNotAbove(weight, ONE_THOUSAND_KILOGRAMS, "weight");
        }
    }

    @Override // unnamed.DeviceProvider
    public final Metadata getDevice() {
        return this.metadata;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WeightRecord2)) {
            return false;
        }
        WeightRecord2 other = (WeightRecord2) obj;
        // Weight is compared first. Only zoneOffset is compared null-safely; time and metadata
        // must be non-null.
        return this.weight.equals(other.weight) && this.time.equals(other.time) && Intrinsics.areEqual(this.zoneOffset, other.zoneOffset) && this.metadata.equals(other.metadata);
    }

    public final int hashCode() {
        // The hash seeds with the weight hash * 31, folds in time through hashStep, adds the zone
        // offset's hash (0 when null), multiplies by 31 and adds the metadata hash.
        int hash = WidgetUtils.hashStep(this.weight.hashCode() * 31, 31, this.time);
        ZoneOffset zoneOffset = this.zoneOffset;
        hash = (hash + (zoneOffset != null ? zoneOffset.hashCode() : 0)) * 31;
        return this.metadata.hashCode() + hash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("WeightRecord(time=");
        sb.append(this.time);
        sb.append(", zoneOffset=");
        sb.append(this.zoneOffset);
        sb.append(", weight=");
        sb.append(this.weight);
        sb.append(", metadata=");
        // The text starts with "WeightRecord(" and ends with ')'.
        return WidgetUtils.appendAndClose(sb, this.metadata, ')');
    }
}
