/*
 * Gives access to the Health Connect record classes of android.health.connect.datatypes through
 * static methods. Each method takes no arguments and returns one class literal. The class keeps no
 * state, and being abstract it is not instantiated directly, so callers use only these getters.
 */
package unnamed;

import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.BasalBodyTemperatureRecord;
import android.health.connect.datatypes.BasalMetabolicRateRecord;
import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.BodyTemperatureRecord;
import android.health.connect.datatypes.BodyWaterMassRecord;
import android.health.connect.datatypes.BoneMassRecord;
import android.health.connect.datatypes.CervicalMucusRecord;
import android.health.connect.datatypes.CyclingPedalingCadenceRecord;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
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
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.WheelchairPushesRecord;

/**
 * The getters are in no alphabetical or grouped order, so search by record name before adding one
 * to avoid a duplicate.
 */
public abstract class HealthRecordTypes {
    public static Class getRestingHeartRateRecordClass() {
        return RestingHeartRateRecord.class;
    }

    public static Class getSexualActivityRecordClass() {
        return SexualActivityRecord.class;
    }

    public static Class getSleepSessionRecordClass() {

        return SleepSessionRecord.class;
    }

    public static Class getSpeedRecordClass() {
        return SpeedRecord.class;
    }

    public static Class getNutritionRecordClass() {
        return NutritionRecord.class;
    }

    public static Class getOvulationTestRecordClass() {
        return OvulationTestRecord.class;
    }

    /**
     * StepsCadenceRecord and StepsRecord are separate record types. This getter returns the
     * cadence one and getStepsRecordClass the plain step count.
     */
    public static Class getStepsCadenceRecordClass() {
        return StepsCadenceRecord.class;
    }

    public static Class getStepsRecordClass() {
        return StepsRecord.class;
    }

    public static Class getBoneMassRecordClass() {
        return BoneMassRecord.class;
    }

    public static Class getTotalCaloriesBurnedRecordClass() {
        return TotalCaloriesBurnedRecord.class;
    }

    public static Class getVo2MaxRecordClass() {
        return Vo2MaxRecord.class;
    }

    public static Class getWeightRecordClass() {
        return WeightRecord.class;
    }

    public static Class getActiveCaloriesBurnedRecordClass() {
        return ActiveCaloriesBurnedRecord.class;
    }

    public static Class getWheelchairPushesRecordClass() {
        return WheelchairPushesRecord.class;
    }

    /**
     * Returns the basal temperature type, which is separate from the BodyTemperatureRecord
     * returned by getBodyTemperatureRecordClass.
     */
    public static Class getBasalBodyTemperatureRecordClass() {
        return BasalBodyTemperatureRecord.class;
    }

    public static Class getBasalMetabolicRateRecordClass() {
        return BasalMetabolicRateRecord.class;
    }

    public static Class getBodyWaterMassRecordClass() {
        return BodyWaterMassRecord.class;
    }

    public static Class getBloodGlucoseRecordClass() {
        return BloodGlucoseRecord.class;
    }

    public static Class getBloodPressureRecordClass() {
        return BloodPressureRecord.class;
    }

    public static Class getBodyFatRecordClass() {
        return BodyFatRecord.class;
    }

    public static Class getCervicalMucusRecordClass() {
        return CervicalMucusRecord.class;
    }

    public static Class getBodyTemperatureRecordClass() {
        return BodyTemperatureRecord.class;
    }

    public static Class getCyclingPedalingCadenceRecordClass() {
        return CyclingPedalingCadenceRecord.class;
    }

    public static Class getDistanceRecordClass() {
        return DistanceRecord.class;
    }

    public static Class getElevationGainedRecordClass() {
        return ElevationGainedRecord.class;
    }

    public static Class getExerciseSessionRecordClass() {
        return ExerciseSessionRecord.class;
    }

    public static Class getOxygenSaturationRecordClass() {
        return OxygenSaturationRecord.class;
    }

    public static Class getPowerRecordClass() {
        return PowerRecord.class;
    }

    public static Class getRespiratoryRateRecordClass() {
        return RespiratoryRateRecord.class;
    }


}
