/*
 * Static pass-through helpers for Android Health Connect record types. Each getter returns one
 * value of a PowerRecord, FloorsClimbedRecord, MenstruationFlowRecord, SexualActivityRecord,
 * BodyWaterMassRecord or WeightRecord exactly as the platform object gives it, and each setter
 * forwards a Mass into a NutritionRecord.Builder. No method keeps state of its own, so calls may
 * come in any order. A builder only carries the nutrients set on it before it is built.
 */
package unnamed;

import android.health.connect.datatypes.BodyWaterMassRecord;
import android.health.connect.datatypes.FloorsClimbedRecord;
import android.health.connect.datatypes.MenstruationFlowRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.PowerRecord;
import android.health.connect.datatypes.SexualActivityRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and has
 * no instance state.
 */
public abstract class HealthRecordAccessors3 {
    /**
     * PowerRecord covers an interval, so it exposes start and end offsets and times, where the
     * other records here have a single time and offset.
     */
    public static ZoneOffset getEndZoneOffset(PowerRecord powerRecord) {
        return powerRecord.getEndZoneOffset();
    }

    /**
     * Each setter changes the builder passed in and returns nothing; the caller keeps using the
     * same builder.
     */
    public static void setPhosphorus(NutritionRecord.Builder builder, Mass mass) {
        builder.setPhosphorus(mass);
    }

    public static void setPolyunsaturatedFat(NutritionRecord.Builder builder, Mass mass) {
        builder.setPolyunsaturatedFat(mass);
    }

    /**
     * Returned as a double, so fractional floor counts pass through unrounded.
     */
    public static double getFloors(FloorsClimbedRecord floorsClimbedRecord) {
        return floorsClimbedRecord.getFloors();
    }

    /**
     * The flow level comes back as the platform's int value, unchanged.
     */
    public static int getFlow(MenstruationFlowRecord menstruationFlowRecord) {
        return menstruationFlowRecord.getFlow();
    }

    /**
     * Returned as the platform's int value, with no mapping applied here.
     */
    public static int getProtectionUsed(SexualActivityRecord sexualActivityRecord) {
        return sexualActivityRecord.getProtectionUsed();
    }

    /**
     * The getMetadata overloads differ only in parameter type; the compiler picks one from the
     * argument's declared record type.
     */
    public static Metadata getMetadata(BodyWaterMassRecord bodyWaterMassRecord) {
        return bodyWaterMassRecord.getMetadata();
    }

    public static Metadata getMetadata(FloorsClimbedRecord floorsClimbedRecord) {
        return floorsClimbedRecord.getMetadata();
    }

    public static Metadata getMetadata(MenstruationFlowRecord menstruationFlowRecord) {
        return menstruationFlowRecord.getMetadata();
    }

    public static Metadata getMetadata(PowerRecord powerRecord) {
        return powerRecord.getMetadata();
    }

    public static Metadata getMetadata(SexualActivityRecord sexualActivityRecord) {
        return sexualActivityRecord.getMetadata();
    }

    public static Metadata getMetadata(WeightRecord weightRecord) {
        return weightRecord.getMetadata();
    }

    /**
     * An unchecked cast meant for elements of the raw list from getSamples; any object that is not
     * a PowerRecordSample throws ClassCastException.
     */
    public static PowerRecord.PowerRecordSample asPowerRecordSample(Object sample) {
        return (PowerRecord.PowerRecordSample) sample;
    }

    /**
     * Mass values carry their own unit, so no conversion happens here.
     */
    public static Mass getBodyWaterMass(BodyWaterMassRecord bodyWaterMassRecord) {
        return bodyWaterMassRecord.getBodyWaterMass();
    }

    public static Mass getWeight(WeightRecord weightRecord) {
        return weightRecord.getWeight();
    }

    public static Instant getTime(BodyWaterMassRecord bodyWaterMassRecord) {
        return bodyWaterMassRecord.getTime();
    }

    public static Instant getTime(MenstruationFlowRecord menstruationFlowRecord) {
        return menstruationFlowRecord.getTime();
    }

    /**
     * Pairs with getEndTime and the two zone-offset getters to describe the power interval.
     */
    public static Instant getStartTime(PowerRecord powerRecord) {
        return powerRecord.getStartTime();
    }

    public static Instant getTime(SexualActivityRecord sexualActivityRecord) {
        return sexualActivityRecord.getTime();
    }

    public static Instant getTime(WeightRecord weightRecord) {
        return weightRecord.getTime();
    }

    public static ZoneOffset getZoneOffset(BodyWaterMassRecord bodyWaterMassRecord) {
        return bodyWaterMassRecord.getZoneOffset();
    }

    public static ZoneOffset getZoneOffset(MenstruationFlowRecord menstruationFlowRecord) {
        return menstruationFlowRecord.getZoneOffset();
    }

    public static ZoneOffset getStartZoneOffset(PowerRecord powerRecord) {
        return powerRecord.getStartZoneOffset();
    }

    public static ZoneOffset getZoneOffset(SexualActivityRecord sexualActivityRecord) {
        return sexualActivityRecord.getZoneOffset();
    }

    public static ZoneOffset getZoneOffset(WeightRecord weightRecord) {
        return weightRecord.getZoneOffset();
    }

    /**
     * Returned as a raw List, so elements come back as Object and go through asPowerRecordSample.
     */
    public static List getSamples(PowerRecord powerRecord) {
        return powerRecord.getSamples();
    }

    /**
     * Like the other nutrient setters, this forwards the Mass without checking it.
     */
    public static void setPantothenicAcid(NutritionRecord.Builder builder, Mass mass) {
        builder.setPantothenicAcid(mass);
    }

    public static Instant getEndTime(PowerRecord powerRecord) {
        return powerRecord.getEndTime();
    }
}
