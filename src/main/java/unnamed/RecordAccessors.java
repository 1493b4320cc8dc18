/*
 * Static wrappers around Android Health Connect record and builder methods, each making a single
 * call on its argument and returning or applying the result unchanged. Names are shared across
 * record types, such as getEndTime for steps and for total calories burned, so the argument's
 * static type picks the overload.
 */
package unnamed;

import android.health.connect.datatypes.MenstruationPeriodRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Static helpers that call Health Connect record methods.
 */
public abstract class RecordAccessors {

    /**
     * Step count of the record, as a long.
     */
    public static long getCount(StepsRecord record) {
        return record.getCount();
    }

    /**
     * End of the step interval as an Instant; its zone offset comes separately from
     * getEndZoneOffset.
     */
    public static Instant getEndTime(StepsRecord record) {
        return record.getEndTime();
    }

    public static ZoneOffset getEndZoneOffset(StepsRecord record) {
        return record.getEndZoneOffset();
    }

    public static Metadata getStepsMetadata(StepsRecord record) {
        return record.getMetadata();
    }

    /**
     * This and the nutrient getters below return the platform unit objects Energy and Mass as the
     * record provides them, with no conversion.
     */
    public static Energy getEnergy(NutritionRecord record) {
        return record.getEnergy();
    }

    public static Mass getChloride(NutritionRecord record) {
        return record.getChloride();
    }

    public static Energy getEnergyFromFat(NutritionRecord record) {
        return record.getEnergyFromFat();
    }

    public static Mass getCholesterol(NutritionRecord record) {
        return record.getCholesterol();
    }

    /**
     * The calories-burned accessors pair each Instant, start and end, with its own ZoneOffset, so
     * callers need both to get local times.
     */
    public static Metadata getCaloriesMetadata(TotalCaloriesBurnedRecord record) {
        return record.getMetadata();
    }

    public static ZoneOffset getStartZoneOffset(TotalCaloriesBurnedRecord record) {
        return record.getStartZoneOffset();
    }

    public static Instant getStartTime(TotalCaloriesBurnedRecord record) {
        return record.getStartTime();
    }

    public static Instant getEndTime(TotalCaloriesBurnedRecord record) {
        return record.getEndTime();
    }

    public static ZoneOffset getEndZoneOffset(TotalCaloriesBurnedRecord record) {
        return record.getEndZoneOffset();
    }

    public static Energy getEnergy(TotalCaloriesBurnedRecord record) {
        return record.getEnergy();
    }

    /**
     * Start time of the nutrition record, as an Instant.
     */
    public static Instant getStartTime(NutritionRecord record) {
        return record.getStartTime();
    }

    public static Mass getDietaryFiber(NutritionRecord record) {
        return record.getDietaryFiber();
    }

    public static Mass getFolate(NutritionRecord record) {
        return record.getFolate();
    }

    public static Mass getChromium(NutritionRecord record) {
        return record.getChromium();
    }

    public static Mass getCopper(NutritionRecord record) {
        return record.getCopper();
    }

    public static Mass getFolicAcid(NutritionRecord record) {
        return record.getFolicAcid();
    }

    public static Mass getIodine(NutritionRecord record) {
        return record.getIodine();
    }

    public static Mass getIron(NutritionRecord record) {
        return record.getIron();
    }

    public static Mass getMagnesium(NutritionRecord record) {
        return record.getMagnesium();
    }

    public static Mass getManganese(NutritionRecord record) {
        return record.getManganese();
    }

    public static Mass getMolybdenum(NutritionRecord record) {
        return record.getMolybdenum();
    }

    /**
     * Calls build() on the given builder and returns the record, so the builder must already hold
     * the values the record needs.
     */
    public static WeightRecord buildWeightRecord(WeightRecord.Builder builder) {
        return builder.build();
    }

    public static MenstruationPeriodRecord buildMenstruationPeriodRecord(
            MenstruationPeriodRecord.Builder builder) {
        return builder.build();
    }

    /**
     * Changes the builder in place, and any value the setter returns is dropped, so callers keep
     * using the same builder object.
     */
    public static void setEndZoneOffset(
            MenstruationPeriodRecord.Builder builder, ZoneOffset endZoneOffset) {
        builder.setEndZoneOffset(endZoneOffset);
    }

    /**
     * Start-offset counterpart of setEndZoneOffset; both must be called before
     * buildMenstruationPeriodRecord to take effect.
     */
    public static void setStartZoneOffset(
            MenstruationPeriodRecord.Builder builder, ZoneOffset startZoneOffset) {
        builder.setStartZoneOffset(startZoneOffset);
    }
}
