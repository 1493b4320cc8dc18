/*
 * Static one-line helpers over Android Health Connect record classes: casts from Object,
 * instanceof tests, builder build calls and zone-offset setters, none holding any state. Records
 * spanning an interval (heart rate, hydration, sleep session, steps) take separate start and end
 * offsets, while the ovulation test, sexual activity and Vo2Max builders take a single offset. Set
 * offsets on a builder before calling the matching build helper, since build uses the values set
 * up to that point.
 */
package unnamed;

import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.HydrationRecord;
import android.health.connect.datatypes.OvulationTestRecord;
import android.health.connect.datatypes.SexualActivityRecord;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.Vo2MaxRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.WheelchairPushesRecord;

import java.time.ZoneOffset;

public abstract class HealthRecordHelper {
    /**
     * Throws ClassCastException for any other type, so check with isBloodPressureRecord first;
     * null passes the cast and comes back as null.
     */
    public static BloodPressureRecord asBloodPressureRecord(Object record) {
        return (BloodPressureRecord) record;
    }

    /**
     * Builds from whatever the builder holds, including offsets set through the helpers below.
     */
    public static HeartRateRecord buildHeartRateRecord(HeartRateRecord.Builder builder) {
        return builder.build();
    }

    public static HydrationRecord buildHydrationRecord(HydrationRecord.Builder builder) {
        return builder.build();
    }

    public static OvulationTestRecord buildOvulationTestRecord(OvulationTestRecord.Builder builder) {
        return builder.build();
    }

    public static SexualActivityRecord buildSexualActivityRecord(SexualActivityRecord.Builder builder) {
        return builder.build();
    }

    public static StepsRecord buildStepsRecord(StepsRecord.Builder builder) {
        return builder.build();
    }

    public static Vo2MaxRecord buildVo2MaxRecord(Vo2MaxRecord.Builder builder) {
        return builder.build();
    }

    /**
     * Has no matching instanceof helper here, so callers must already know the type or catch
     * ClassCastException.
     */
    public static Vo2MaxRecord asVo2MaxRecord(Object record) {
        return (Vo2MaxRecord) record;
    }

    public static WeightRecord asWeightRecord(Object record) {
        return (WeightRecord) record;
    }

    public static WheelchairPushesRecord asWheelchairPushesRecord(Object record) {
        return (WheelchairPushesRecord) record;
    }

    /**
     * Offset for the start instant; the end offset is set separately by setHeartRateEndZoneOffset.
     */
    public static void setHeartRateStartZoneOffset(HeartRateRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static void setHydrationStartZoneOffset(HydrationRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    /**
     * Point-in-time records take one offset, not a start and end pair.
     */
    public static void setOvulationTestZoneOffset(OvulationTestRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setZoneOffset(zoneOffset);
    }

    public static void setSexualActivityZoneOffset(SexualActivityRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setZoneOffset(zoneOffset);
    }

    public static void setSleepSessionStartZoneOffset(SleepSessionRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static void setStepsStartZoneOffset(StepsRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static void setVo2MaxZoneOffset(Vo2MaxRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setZoneOffset(zoneOffset);
    }

    /**
     * False for null as well as for other types, so a true result makes asWeightRecord safe from
     * ClassCastException.
     */
    public static boolean isWeightRecord(Object record) {
        return record instanceof WeightRecord;
    }

    /**
     * Pairs with setHeartRateStartZoneOffset; both are needed when start and end fall in different
     * offsets.
     */
    public static void setHeartRateEndZoneOffset(HeartRateRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void setHydrationEndZoneOffset(HydrationRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void setSleepSessionEndZoneOffset(SleepSessionRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void setStepsEndZoneOffset(StepsRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    /**
     * Guards asWheelchairPushesRecord in the same way.
     */
    public static boolean isWheelchairPushesRecord(Object record) {
        return record instanceof WheelchairPushesRecord;
    }

    public static boolean isBloodPressureRecord(Object record) {
        return record instanceof BloodPressureRecord;
    }
}
