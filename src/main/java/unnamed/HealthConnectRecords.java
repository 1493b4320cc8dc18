/*
 * Gathers static one-line delegates to the platform Health Connect record API: record getters,
 * builder build calls, sample constructors and builder zone offset setters. None of the methods
 * hold state or check arguments, and each returns or applies exactly what the platform call gives.
 * The zone offset setters change the builder they are passed, so they only take effect if they are
 * called before the matching build method.
 */
package unnamed;

import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseLap;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.StepsCadenceRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.Vo2MaxRecord;
import android.health.connect.datatypes.units.BloodGlucose;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * The class is abstract and has only static members, so it is used without an instance.
 */
public abstract class HealthConnectRecords {
    public static void warmUpA() {
    }

    public static double getVo2MaxValue(Vo2MaxRecord vo2MaxRecord) {
        // The value is VO2 max in millilitres of oxygen per minute per kilogram of body weight, as
        // a double.
        return vo2MaxRecord.getVo2MillilitersPerMinuteKilogram();
    }

    public static int getBloodGlucoseSpecimenSource(BloodGlucoseRecord bloodGlucoseRecord) {
        // Returns the platform's int code for where the blood sample was taken, not a readable
        // label.
        return bloodGlucoseRecord.getSpecimenSource();
    }

    public static int getVo2MaxMeasurementMethod(Vo2MaxRecord vo2MaxRecord) {
        return vo2MaxRecord.getMeasurementMethod();
    }

    public static ElevationGainedRecord buildElevationGained(ElevationGainedRecord.Builder builder) {
        return builder.build();
    }

    public static ExerciseLap.Builder newExerciseLapBuilder(Instant instant, Instant instant2) {
        // The first instant is the lap start and the second is its end, in the order the platform
        // builder takes them.
        return new ExerciseLap.Builder(instant, instant2);
    }

    public static HeartRateRecord.HeartRateSample newHeartRateSample(long beatsPerMinute, Instant instant) {
        // The beat rate is taken as a long and paired with the instant of that single measurement.
        return new HeartRateRecord.HeartRateSample(beatsPerMinute, instant);
    }

    public static Metadata getBloodGlucoseMetadata(BloodGlucoseRecord bloodGlucoseRecord) {
        return bloodGlucoseRecord.getMetadata();
    }

    public static Metadata getVo2MaxMetadata(Vo2MaxRecord vo2MaxRecord) {
        return vo2MaxRecord.getMetadata();
    }

    public static SleepSessionRecord buildSleepSession(SleepSessionRecord.Builder builder) {
        return builder.build();
    }

    public static StepsCadenceRecord.StepsCadenceRecordSample newStepsCadenceSample(double rate, Instant instant) {
        // The rate is in steps per minute at the given instant.
        return new StepsCadenceRecord.StepsCadenceRecordSample(rate, instant);
    }

    public static TotalCaloriesBurnedRecord buildTotalCaloriesBurned(TotalCaloriesBurnedRecord.Builder builder) {
        return builder.build();
    }

    public static BloodGlucose getBloodGlucoseLevel(BloodGlucoseRecord bloodGlucoseRecord) {
        // The level is a BloodGlucose unit object, so the caller chooses the unit when reading its
        // value.
        return bloodGlucoseRecord.getLevel();
    }

    public static Instant getBloodGlucoseTime(BloodGlucoseRecord bloodGlucoseRecord) {
        return bloodGlucoseRecord.getTime();
    }

    public static Instant getStepsCadenceStartTime(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getStartTime();
    }

    public static Instant getVo2MaxTime(Vo2MaxRecord vo2MaxRecord) {
        return vo2MaxRecord.getTime();
    }

    public static ZoneOffset getBloodGlucoseZoneOffset(BloodGlucoseRecord bloodGlucoseRecord) {
        // The instant has no local offset, so this offset is needed with it to show the local time
        // of the reading.
        return bloodGlucoseRecord.getZoneOffset();
    }

    public static ZoneOffset getVo2MaxZoneOffset(Vo2MaxRecord vo2MaxRecord) {
        return vo2MaxRecord.getZoneOffset();
    }

    public static void warmUpB() {
    }

    public static void setElevationStartZoneOffset(ElevationGainedRecord.Builder builder, ZoneOffset zoneOffset) {
        // Sets the offset for the start instant only. The end offset has its own setter further
        // down, so an interval record needs both calls to have local times at each end.
        builder.setStartZoneOffset(zoneOffset);
    }

    public static void setSpeedStartZoneOffset(SpeedRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static void setCaloriesStartZoneOffset(TotalCaloriesBurnedRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setStartZoneOffset(zoneOffset);
    }

    public static int getBloodGlucoseMealType(BloodGlucoseRecord bloodGlucoseRecord) {
        // Returns the platform's int code for how the reading relates to a meal.
        return bloodGlucoseRecord.getMealType();
    }

    public static void warmUpC() {
    }

    public static void setElevationEndZoneOffset(ElevationGainedRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void setSpeedEndZoneOffset(SpeedRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void setCaloriesEndZoneOffset(TotalCaloriesBurnedRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }
}
