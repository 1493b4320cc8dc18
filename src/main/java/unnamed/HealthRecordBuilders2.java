/*
 * Wraps Android Health Connect record-builder constructors and three NutritionRecord.Builder
 * setters in static methods, so callers can make or fill a builder with a plain static call. Every
 * method forwards its arguments unchanged to the platform and keeps no state of its own. The
 * factories return an unbuilt builder, on which the caller still sets optional fields and calls
 * build(). The void methods with empty bodies do nothing when called.
 */
package unnamed;

import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.HeightRecord;
import android.health.connect.datatypes.HydrationRecord;
import android.health.connect.datatypes.LeanBodyMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.OvulationTestRecord;
import android.health.connect.datatypes.OxygenSaturationRecord;
import android.health.connect.datatypes.RespiratoryRateRecord;
import android.health.connect.datatypes.SexualActivityRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.Vo2MaxRecord;
import android.health.connect.datatypes.WheelchairPushesRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Percentage;
import android.health.connect.datatypes.units.Volume;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;

public abstract class HealthRecordBuilders2 {
    /**
     * Interval record: samples is a raw ArrayList passed on as the sample list covering startTime
     * to endTime, so its element type is not checked at compile time here.
     */
    public static HeartRateRecord.Builder createHeartRateRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, ArrayList samples) {
        return new HeartRateRecord.Builder(metadata, startTime, endTime, samples);
    }

    /**
     * Point-in-time records such as this one take a single Instant, while the interval records
     * take both a start and an end.
     */
    public static HeightRecord.Builder createHeightRecordBuilder(Metadata metadata, Instant time, Length length) {
        return new HeightRecord.Builder(metadata, time, length);
    }

    public static HydrationRecord.Builder createHydrationRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, Volume volume) {
        return new HydrationRecord.Builder(metadata, startTime, endTime, volume);
    }

    public static LeanBodyMassRecord.Builder createLeanBodyMassRecordBuilder(Metadata metadata, Instant time, Mass mass) {
        return new LeanBodyMassRecord.Builder(metadata, time, mass);
    }

    /**
     * The int is passed on as the platform's integer result code with no range check here, so
     * validation is left to the platform builder.
     */
    public static OvulationTestRecord.Builder createOvulationTestRecordBuilder(Metadata metadata, Instant time, int i) {
        return new OvulationTestRecord.Builder(metadata, time, i);
    }

    public static OxygenSaturationRecord.Builder createOxygenSaturationRecordBuilder(Metadata metadata, Instant time, Percentage percentage) {
        return new OxygenSaturationRecord.Builder(metadata, time, percentage);
    }

    public static RespiratoryRateRecord.Builder createRespiratoryRateRecordBuilder(Metadata metadata, Instant time, double rate) {
        return new RespiratoryRateRecord.Builder(metadata, time, rate);
    }

    /**
     * As with the ovulation test, the int is handed on unchecked as the platform's integer code.
     */
    public static SexualActivityRecord.Builder createSexualActivityRecordBuilder(Metadata metadata, Instant time, int i) {
        return new SexualActivityRecord.Builder(metadata, time, i);
    }

    /**
     * The count is a long and is not range-checked here; startTime and endTime bound the interval
     * it covers.
     */
    public static StepsRecord.Builder createStepsRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, long count) {
        return new StepsRecord.Builder(metadata, startTime, endTime, count);
    }

    /**
     * i is the platform's integer measurement-method code and vo2Max is the measured value; both
     * are forwarded without checks.
     */
    public static Vo2MaxRecord.Builder createVo2MaxRecordBuilder(Metadata metadata, Instant time, int i, double vo2Max) {
        return new Vo2MaxRecord.Builder(metadata, time, i, vo2Max);
    }

    public static WheelchairPushesRecord.Builder createWheelchairPushesRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, long count) {
        return new WheelchairPushesRecord.Builder(metadata, startTime, endTime, count);
    }

    public static void placeholderL() {
    }

    /**
     * These setters change the given builder in place and return nothing, so they must run before
     * build() for the value to appear in the record.
     */
    public static void applyRiboflavin(NutritionRecord.Builder builder, Mass mass) {
        builder.setRiboflavin(mass);
    }

    public static void applyEndZoneOffset(NutritionRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setEndZoneOffset(zoneOffset);
    }

    public static void placeholderO() {
    }

    public static void applySaturatedFat(NutritionRecord.Builder builder, Mass mass) {
        builder.setSaturatedFat(mass);
    }

    public static void placeholderQ() {
    }

    public static void placeholderR() {
    }

    public static void placeholderS() {
    }

    public static void placeholderT() {
    }

    public static void placeholderU() {
    }

    public static void placeholderV() {
    }

    public static void placeholderW() {
    }

    public static void placeholderX() {
    }
}
