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

public abstract class HealthRecordTypes2 {
    public static boolean isSexualActivityRecord(Object obj) {
        return obj instanceof SexualActivityRecord;
    }

    public static boolean isSleepSessionRecord(Object obj) {
        return obj instanceof SleepSessionRecord;
    }

    public static boolean isSpeedRecord(Object obj) {
        return obj instanceof SpeedRecord;
    }

    public static boolean isStepsCadenceRecord(Object obj) {
        return obj instanceof StepsCadenceRecord;
    }

    public static NutritionRecord asNutritionRecord(Object obj) {
        return (NutritionRecord) obj;
    }

    public static OxygenSaturationRecord asOxygenSaturationRecord(Object obj) {
        return (OxygenSaturationRecord) obj;
    }

    public static PowerRecord asPowerRecord(Object obj) {
        return (PowerRecord) obj;
    }

    public static RestingHeartRateRecord asRestingHeartRateRecord(Object obj) {
        return (RestingHeartRateRecord) obj;
    }

    public static SexualActivityRecord asSexualActivityRecord(Object obj) {
        return (SexualActivityRecord) obj;
    }

    public static SleepSessionRecord asSleepSessionRecord(Object obj) {
        return (SleepSessionRecord) obj;
    }

    public static SpeedRecord asSpeedRecord(Object obj) {
        return (SpeedRecord) obj;
    }

    public static StepsCadenceRecord buildStepsCadenceRecord(StepsCadenceRecord.Builder builder) {
        return builder.build();
    }

    public static StepsCadenceRecord asStepsCadenceRecord(Object obj) {
        return (StepsCadenceRecord) obj;
    }

    public static StepsRecord asStepsRecord(Object obj) {
        return (StepsRecord) obj;
    }

    public static TotalCaloriesBurnedRecord asTotalCaloriesBurnedRecord(Object obj) {
        return (TotalCaloriesBurnedRecord) obj;
    }

    public static void setStepsCadenceStartZoneOffset(StepsCadenceRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static boolean isOvulationTestRecord(Object obj) {
        return obj instanceof OvulationTestRecord;
    }

    public static void setStepsCadenceEndZoneOffset(StepsCadenceRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static boolean isBasalMetabolicRateRecord(Object obj) {
        return obj instanceof BasalMetabolicRateRecord;
    }

    public static boolean isStepsRecord(Object obj) {
        return obj instanceof StepsRecord;
    }

    public static boolean isTotalCaloriesBurnedRecord(Object obj) {
        return obj instanceof TotalCaloriesBurnedRecord;
    }

    public static boolean isBloodGlucoseRecord(Object obj) {
        return obj instanceof BloodGlucoseRecord;
    }

    public static boolean isVo2MaxRecord(Object obj) {
        return obj instanceof Vo2MaxRecord;
    }

    public static boolean isPowerRecord(Object obj) {
        return obj instanceof PowerRecord;
    }

    public static boolean isRespiratoryRateRecord(Object obj) {
        return obj instanceof RespiratoryRateRecord;
    }

    public static boolean isRestingHeartRateRecord(Object obj) {
        return obj instanceof RestingHeartRateRecord;
    }
}
