/*
 * Static one-line pass-throughs to the platform Health Connect record classes. Each method reads
 * one property from one record type, builds a record from its builder, sets a zone offset on a
 * builder, or casts an untyped sample to its record's sample type. The properties read include
 * time, zone offset, metadata, samples, temperature and measurement location. None of them keep
 * state or add logic of their own. They cover basal body temperature, heart-rate variability,
 * intermenstrual bleeding, speed, steps cadence and steps records.
 */
package unnamed;

import android.health.connect.datatypes.BasalBodyTemperatureRecord;
import android.health.connect.datatypes.HeartRateVariabilityRmssdRecord;
import android.health.connect.datatypes.IntermenstrualBleedingRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.StepsCadenceRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.units.Temperature;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

public abstract class HealthRecordAccessors {

    /**
     * Changes the builder in place; the offset reaches a record only when
     * buildIntermenstrualBleeding is later called on the same builder.
     */
    public static void setIntermenstrualBleedingZoneOffset(IntermenstrualBleedingRecord.Builder builder, ZoneOffset zo) {
        builder.setZoneOffset(zo);
    }

    /**
     * Speed is an interval record with separate start and end times and offsets; pair this with
     * getSpeedEndZoneOffset to get the local end time.
     */
    public static Instant getSpeedEndTime(SpeedRecord speedRecord) {
        return speedRecord.getEndTime();
    }

    /**
     * Use the end offset with the end instant; the start offset may differ, for example across a
     * daylight-saving change.
     */
    public static ZoneOffset getSpeedEndZoneOffset(SpeedRecord speedRecord) {
        return speedRecord.getEndZoneOffset();
    }

    public static ZoneOffset getStepsCadenceEndZoneOffset(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getEndZoneOffset();
    }

    /**
     * The value is in milliseconds as a double, taken from the record without any conversion.
     */
    public static double getHeartRateVariabilityMillis(HeartRateVariabilityRmssdRecord rmssdRecord) {
        return rmssdRecord.getHeartRateVariabilityMillis();
    }

    /**
     * Returns the platform's int code for where the temperature was measured, not a readable name.
     */
    public static int getMeasurementLocation(BasalBodyTemperatureRecord basalBodyTemperatureRecord) {
        return basalBodyTemperatureRecord.getMeasurementLocation();
    }

    public static IntermenstrualBleedingRecord buildIntermenstrualBleeding(IntermenstrualBleedingRecord.Builder builder) {
        return builder.build();
    }

    public static Metadata getBasalBodyTemperatureMetadata(BasalBodyTemperatureRecord basalBodyTemperatureRecord) {
        return basalBodyTemperatureRecord.getMetadata();
    }

    public static Metadata getHeartRateVariabilityMetadata(HeartRateVariabilityRmssdRecord rmssdRecord) {
        return rmssdRecord.getMetadata();
    }

    public static Metadata getIntermenstrualBleedingMetadata(IntermenstrualBleedingRecord intermenstrualBleedingRecord) {
        return intermenstrualBleedingRecord.getMetadata();
    }

    public static Metadata getSpeedMetadata(SpeedRecord speedRecord) {
        return speedRecord.getMetadata();
    }

    public static Metadata getStepsCadenceMetadata(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getMetadata();
    }

    /**
     * Only a cast: any object that is not a speed sample throws ClassCastException. Elements of
     * the list from getSpeedSamples are of this type.
     */
    public static SpeedRecord.SpeedRecordSample asSpeedSample(Object sample) {
        return (SpeedRecord.SpeedRecordSample) sample;
    }

    public static SpeedRecord buildSpeed(SpeedRecord.Builder builder) {
        return builder.build();
    }

    /**
     * Only a cast, for elements of the list from getStepsCadenceSamples; any other object throws
     * ClassCastException.
     */
    public static StepsCadenceRecord.StepsCadenceRecordSample asStepsCadenceSample(Object sample) {
        return (StepsCadenceRecord.StepsCadenceRecordSample) sample;
    }

    /**
     * Returns a Temperature object; the numeric value and its unit are read from that object.
     */
    public static Temperature getBasalBodyTemperature(BasalBodyTemperatureRecord basalBodyTemperatureRecord) {
        return basalBodyTemperatureRecord.getTemperature();
    }

    /**
     * Point-in-time records such as this one have a single time and zone offset, unlike the
     * interval records with start and end pairs.
     */
    public static Instant getBasalBodyTemperatureTime(BasalBodyTemperatureRecord basalBodyTemperatureRecord) {
        return basalBodyTemperatureRecord.getTime();
    }

    public static Instant getHeartRateVariabilityTime(HeartRateVariabilityRmssdRecord rmssdRecord) {
        return rmssdRecord.getTime();
    }

    public static Instant getIntermenstrualBleedingTime(IntermenstrualBleedingRecord intermenstrualBleedingRecord) {
        return intermenstrualBleedingRecord.getTime();
    }

    /**
     * Pair with getSpeedStartZoneOffset to get the local start time of the interval.
     */
    public static Instant getSpeedStartTime(SpeedRecord speedRecord) {
        return speedRecord.getStartTime();
    }

    public static Instant getStepsCadenceEndTime(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getEndTime();
    }

    public static ZoneOffset getBasalBodyTemperatureZoneOffset(BasalBodyTemperatureRecord basalBodyTemperatureRecord) {
        return basalBodyTemperatureRecord.getZoneOffset();
    }

    public static ZoneOffset getHeartRateVariabilityZoneOffset(HeartRateVariabilityRmssdRecord rmssdRecord) {
        return rmssdRecord.getZoneOffset();
    }

    public static ZoneOffset getIntermenstrualBleedingZoneOffset(IntermenstrualBleedingRecord intermenstrualBleedingRecord) {
        return intermenstrualBleedingRecord.getZoneOffset();
    }

    public static ZoneOffset getSpeedStartZoneOffset(SpeedRecord speedRecord) {
        return speedRecord.getStartZoneOffset();
    }

    public static ZoneOffset getStepsCadenceStartZoneOffset(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getStartZoneOffset();
    }

    /**
     * For steps records only the start offset has an accessor here.
     */
    public static ZoneOffset getStepsStartZoneOffset(StepsRecord stepsRecord) {
        return stepsRecord.getStartZoneOffset();
    }

    /**
     * The list is raw-typed, so each element goes through asSpeedSample before its fields are
     * read.
     */
    public static List getSpeedSamples(SpeedRecord speedRecord) {
        return speedRecord.getSamples();
    }

    public static List getStepsCadenceSamples(StepsCadenceRecord stepsCadenceRecord) {
        return stepsCadenceRecord.getSamples();
    }
    
}
