package unnamed;

import android.health.connect.datatypes.BasalMetabolicRateRecord;
import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.OvulationTestRecord;
import android.health.connect.datatypes.OxygenSaturationRecord;
import android.health.connect.datatypes.PowerRecord;
import android.health.connect.datatypes.RespiratoryRateRecord;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.SexualActivityRecord;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.StepsCadenceRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.Vo2MaxRecord;

import java.time.ZoneOffset;

/**
 * Static helpers for Android Health Connect record types. They let callers test an untyped record
 * with instanceof, cast it to a concrete record class, and set zone offsets on and build a
 * StepsCadenceRecord. Callers pass plain Object values, so the platform record types appear only
 * in this class's signatures and bodies. The usual order is an is… check followed by the matching
 * as… cast. The class is abstract and every member is static, so it is used without an instance.
 */
public abstract class HealthRecordTypes2 {
    /**
     * instanceof yields false for null, so each is… method here returns false when given null.
     */
    public static boolean isSexualActivityRecord(Object record) {
        return record instanceof SexualActivityRecord;
    }

    public static boolean isSleepSessionRecord(Object record) {
        return record instanceof SleepSessionRecord;
    }

    public static boolean isSpeedRecord(Object record) {
        return record instanceof SpeedRecord;
    }

    public static boolean isStepsCadenceRecord(Object record) {
        return record instanceof StepsCadenceRecord;
    }

    /**
     * Each as… cast returns null for null input and throws ClassCastException for any other type.
     * Test with the matching is… method first.
     */
    public static NutritionRecord asNutritionRecord(Object record) {
        return (NutritionRecord) record;
    }

    public static OxygenSaturationRecord asOxygenSaturationRecord(Object record) {
        return (OxygenSaturationRecord) record;
    }

    public static PowerRecord asPowerRecord(Object record) {
        return (PowerRecord) record;
    }

    public static RestingHeartRateRecord asRestingHeartRateRecord(Object record) {
        return (RestingHeartRateRecord) record;
    }

    public static SexualActivityRecord asSexualActivityRecord(Object record) {
        return (SexualActivityRecord) record;
    }

    public static SleepSessionRecord asSleepSessionRecord(Object record) {
        return (SleepSessionRecord) record;
    }

    public static SpeedRecord asSpeedRecord(Object record) {
        return (SpeedRecord) record;
    }

    /**
     * Builds from whatever fields have been set on the builder, including any zone offsets applied
     * through the two setters here.
     */
    public static StepsCadenceRecord buildStepsCadenceRecord(StepsCadenceRecord.Builder builder) {
        return builder.build();
    }

    public static StepsCadenceRecord asStepsCadenceRecord(Object record) {
        return (StepsCadenceRecord) record;
    }

    public static StepsRecord asStepsRecord(Object record) {
        return (StepsRecord) record;
    }

    public static TotalCaloriesBurnedRecord asTotalCaloriesBurnedRecord(Object record) {
        return (TotalCaloriesBurnedRecord) record;
    }

    /**
     * Changes the builder in place and returns nothing, so it must be called before
     * buildStepsCadenceRecord to affect the built record.
     */
    public static void setStepsCadenceStartZoneOffset(StepsCadenceRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static boolean isOvulationTestRecord(Object record) {
        return record instanceof OvulationTestRecord;
    }

    /**
     * Like the start-offset setter, this takes effect only if called before the builder is built.
     */
    public static void setStepsCadenceEndZoneOffset(StepsCadenceRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static boolean isBasalMetabolicRateRecord(Object record) {
        return record instanceof BasalMetabolicRateRecord;
    }

    public static boolean isStepsRecord(Object record) {
        return record instanceof StepsRecord;
    }

    public static boolean isTotalCaloriesBurnedRecord(Object record) {
        return record instanceof TotalCaloriesBurnedRecord;
    }

    public static boolean isBloodGlucoseRecord(Object record) {
        return record instanceof BloodGlucoseRecord;
    }

    public static boolean isVo2MaxRecord(Object record) {
        return record instanceof Vo2MaxRecord;
    }

    public static boolean isPowerRecord(Object record) {
        return record instanceof PowerRecord;
    }

    public static boolean isRespiratoryRateRecord(Object record) {
        return record instanceof RespiratoryRateRecord;
    }

    public static boolean isRestingHeartRateRecord(Object record) {
        return record instanceof RestingHeartRateRecord;
    }
}
