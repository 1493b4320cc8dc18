/*
 * Each method makes one platform call on the record or builder it receives, with no unit or offset
 * conversion. Getters return the record's own objects. Setters return nothing, so the caller keeps
 * the builder and finishes it with buildLocation.
 */
package unnamed;

import android.health.connect.datatypes.CervicalMucusRecord;
import android.health.connect.datatypes.CyclingPedalingCadenceRecord;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ExerciseRoute;
import android.health.connect.datatypes.LeanBodyMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.OvulationTestRecord;
import android.health.connect.datatypes.RespiratoryRateRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Thin wrappers around Health Connect record getters and builder setters.
 */
public abstract class HealthRecordHelper2 {

    /**
     * Passes the horizontal accuracy to the location builder, which uses it when buildLocation
     * calls build.
     */
    public static void applyHorizontalAccuracy(ExerciseRoute.Location.Builder builder, Length accuracy) {
        builder.setHorizontalAccuracy(accuracy);
    }

    /**
     * Same as the horizontal case, but for the vertical accuracy field of the same builder.
     */
    public static void applyVerticalAccuracy(ExerciseRoute.Location.Builder builder, Length accuracy) {
        builder.setVerticalAccuracy(accuracy);
    }

    /**
     * Each nutrition setter writes one field of the given builder, so they can be called in any
     * order before the builder is built.
     */
    public static void applyFolicAcid(NutritionRecord.Builder builder, Mass amount) {
        builder.setFolicAcid(amount);
    }

    public static void applyIodine(NutritionRecord.Builder builder, Mass amount) {
        builder.setIodine(amount);
    }

    public static void applyFolate(NutritionRecord.Builder builder, Mass amount) {
        builder.setFolate(amount);
    }

    /**
     * Altitude is a Length on the route location builder, like the two accuracy values above.
     */
    public static void applyAltitude(ExerciseRoute.Location.Builder builder, Length altitude) {
        builder.setAltitude(altitude);
    }

    // --- Cycling Pedaling Cadence ---

    public static CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample castToCyclingSample(Object sample) {
        // An unchecked cast for elements of the raw list from getCyclingSamples. Any other element
        // type throws ClassCastException.
        return (CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample) sample;
    }

    /**
     * Cadence records cover an interval, so the start and end times and zone offsets come from
     * four separate getters.
     */
    public static Instant getCyclingStartTime(CyclingPedalingCadenceRecord record) {
        return record.getStartTime();
    }

    public static Instant getCyclingEndTime(CyclingPedalingCadenceRecord record) {
        return record.getEndTime();
    }

    public static ZoneOffset getCyclingStartZoneOffset(CyclingPedalingCadenceRecord record) {
        return record.getStartZoneOffset();
    }

    public static ZoneOffset getCyclingEndZoneOffset(CyclingPedalingCadenceRecord record) {
        return record.getEndZoneOffset();
    }

    // --- Distance Record ---

    public static Instant getDistanceStartTime(DistanceRecord record) {
        // Only the start time of a distance record is exposed here.
        return record.getStartTime();
    }

    // --- Respiratory Rate ---

    public static double getRespiratoryRate(RespiratoryRateRecord record) {
        // The rate comes back as a primitive double, straight from the record.
        return record.getRate();
    }

    public static Instant getRespiratoryRateTime(RespiratoryRateRecord record) {
        return record.getTime();
    }

    public static ZoneOffset getRespiratoryRateZoneOffset(RespiratoryRateRecord record) {
        return record.getZoneOffset();
    }

    public static Metadata getRespiratoryRateMetadata(RespiratoryRateRecord record) {
        return record.getMetadata();
    }

    // --- Lean Body Mass ---

    public static Mass getLeanBodyMass(LeanBodyMassRecord record) {
        // Returns the platform Mass object, so the caller chooses the unit when reading it.
        return record.getMass();
    }

    public static Instant getLeanBodyMassTime(LeanBodyMassRecord record) {
        return record.getTime();
    }

    public static ZoneOffset getLeanBodyMassZoneOffset(LeanBodyMassRecord record) {
        return record.getZoneOffset();
    }

    public static Metadata getLeanBodyMassMetadata(LeanBodyMassRecord record) {
        return record.getMetadata();
    }

    // --- Ovulation Test Record ---

    public static int getOvulationResult(OvulationTestRecord record) {
        // The ovulation result is the platform's int code, returned without mapping.
        return record.getResult();
    }

    public static Metadata getOvulationTestMetadata(OvulationTestRecord record) {
        return record.getMetadata();
    }

    // --- Cervical Mucus Record ---

    public static int getCervicalMucusSensation(CervicalMucusRecord record) {
        // Sensation is also the platform's int code, returned unchanged.
        return record.getSensation();
    }

    public static Instant getCervicalMucusTime(CervicalMucusRecord record) {
        return record.getTime();
    }

    public static ZoneOffset getCervicalMucusZoneOffset(CervicalMucusRecord record) {
        return record.getZoneOffset();
    }

    public static Metadata getCervicalMucusMetadata(CervicalMucusRecord record) {
        return record.getMetadata();
    }

    // --- Cycling Pedaling Cadence Record ---

    public static List getCyclingSamples(CyclingPedalingCadenceRecord record) {
        // Returns the raw list of cadence samples; read its elements through castToCyclingSample.
        return record.getSamples();
    }

    public static Metadata getCyclingMetadata(CyclingPedalingCadenceRecord record) {
        return record.getMetadata();
    }

    // --- Location builder ---

    public static ExerciseRoute.Location buildLocation(ExerciseRoute.Location.Builder builder) {
        // Builds the location from the values the apply methods set on this builder.
        return builder.build();
    }
}
