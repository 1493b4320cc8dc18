/*
 * Static one-line adapters over the platform Health Connect record types: each getter returns the
 * platform record's value as it comes, and each setter forwards one value to a
 * NutritionRecord.Builder. They let callers read and write these fields without calling the
 * platform classes directly. No method converts units, checks for null or keeps state. The records
 * covered are nutrition, body fat, body temperature, basal metabolic rate, active calories burned
 * and ovulation test.
 */
package unnamed;

import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.BasalMetabolicRateRecord;
import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.BodyTemperatureRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.OvulationTestRecord;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Percentage;
import android.health.connect.datatypes.units.Power;
import android.health.connect.datatypes.units.Temperature;

import java.time.Instant;
import java.time.ZoneOffset;

public abstract class HealthRecordAccessors2 {


    /**
     * Nutrient amounts come back as platform Mass objects; unit conversion is left to the caller.
     */
    public static Mass getNutritionCaffeine(NutritionRecord record) {
        return record.getCaffeine();
    }
    /**
     * The nutrition setters change the passed builder in place and return nothing; the record
     * holds the value only once the caller builds from that same builder.
     */
    public static void setNutritionEnergy(NutritionRecord.Builder builder, Energy value) {
        builder.setEnergy(value);
    }
    public static void setNutritionEnergyFromFat(NutritionRecord.Builder builder, Energy value) {
        builder.setEnergyFromFat(value);
    }
    public static Percentage getBodyFatPercentage(BodyFatRecord record) {
        return record.getPercentage();
    }
    public static Temperature getBodyTemperature(BodyTemperatureRecord record) {
        return record.getTemperature();
    }
    /**
     * The measurement location is the platform's int code, returned without mapping.
     */
    public static int getBodyTemperatureMeasurementLocation(BodyTemperatureRecord record) {
        return record.getMeasurementLocation();
    }
    public static Power getBasalMetabolicRate(BasalMetabolicRateRecord record) {
        return record.getBasalMetabolicRate();
    }
    /**
     * The zone offset is read separately from the time; callers combine the two to place a reading
     * in local time.
     */
    public static ZoneOffset getBasalMetabolicRateZoneOffset(BasalMetabolicRateRecord record) {
        return record.getZoneOffset();
    }
    public static Energy getActiveCaloriesEnergy(ActiveCaloriesBurnedRecord record) {
        return record.getEnergy();
    }
    /**
     * Body fat readings sit at a single instant, read here together with their own offset and
     * metadata.
     */
    public static Instant getBodyFatTime(BodyFatRecord r) {
        return r.getTime();
    }
    public static ZoneOffset getBodyFatZoneOffset(BodyFatRecord r) {
        return r.getZoneOffset();
    }
    public static Metadata getBodyFatMetadata(BodyFatRecord r) {
        return r.getMetadata();
    }
    public static Instant getBasalMetabolicRateTime(BasalMetabolicRateRecord r) {
        return r.getTime();
    }
    public static Metadata getBasalMetabolicRateMetadata(BasalMetabolicRateRecord r) {
        return r.getMetadata();
    }
    public static ZoneOffset getBodyTemperatureZoneOffset(BodyTemperatureRecord r) {
        return r.getZoneOffset();
    }
    public static Metadata getBodyTemperatureMetadata(BodyTemperatureRecord r) {
        return r.getMetadata();
    }
    /**
     * The meal type is returned as the platform's int code, not mapped to any enum here.
     */
    public static int getNutritionMealType(NutritionRecord r) {
        return r.getMealType();
    }
    public static void setNutritionDietaryFiber(NutritionRecord.Builder b, Mass m) {
        b.setDietaryFiber(m);
    }
    public static Metadata getNutritionMetadata(NutritionRecord r) {
        return r.getMetadata();
    }
    public static Metadata getActiveCaloriesMetadata(ActiveCaloriesBurnedRecord r) {
        return r.getMetadata();
    }
    public static Instant getOvulationTestTime(OvulationTestRecord r) {
        return r.getTime();
    }
    public static ZoneOffset getOvulationTestZoneOffset(OvulationTestRecord r) {
        return r.getZoneOffset();
    }
    /**
     * Active calories cover an interval, so the end has its own time, and the start and end each
     * have their own zone offset.
     */
    public static Instant getActiveCaloriesEndTime(ActiveCaloriesBurnedRecord r) {
        return r.getEndTime();
    }
    public static ZoneOffset getActiveCaloriesStartZoneOffset(ActiveCaloriesBurnedRecord r) {
        return r.getStartZoneOffset();
    }
    public static ZoneOffset getActiveCaloriesEndZoneOffset(ActiveCaloriesBurnedRecord r) {
        return r.getEndZoneOffset();
    }
    /**
     * The meal name is a free-text string taken straight from the record.
     */
    public static String getNutritionMealName(NutritionRecord record) {
        return record.getMealName();
    }
    public static Mass getNutritionCalcium(NutritionRecord record) {
        return record.getCalcium();
    }
    public static Mass getNutritionBiotin(NutritionRecord record) {
        return record.getBiotin();
    }
}
