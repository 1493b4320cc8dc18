/*
 * Static pass-throughs to the platform Health Connect record API. Most read one nutrient Mass, or
 * the end time and end offset, from a NutritionRecord. Three act on builders instead: one sets a
 * meal type, one sets a zone offset, and one builds a MenstruationFlowRecord. Each method makes
 * exactly one platform call and adds no conversion, defaulting or validation, so values and
 * exceptions from the platform reach the caller unchanged.
 */
package unnamed;

import android.health.connect.datatypes.MenstruationFlowRecord;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Declares only static methods; being abstract, it cannot be instantiated with new.
 */
public abstract class NutritionRecordReader {

    /**
     * Mass getters like this one return the record's value as is, so a nutrient that was never set
     * comes back as whatever the platform returns for it, possibly null.
     */
    public static Mass getProteinMass(NutritionRecord record) {
        return record.getProtein();
    }

    public static Mass getRiboflavinMass(NutritionRecord record) {
        return record.getRiboflavin();
    }

    public static Mass getSaturatedFatMass(NutritionRecord record) {
        return record.getSaturatedFat();
    }

    public static Mass getSeleniumMass(NutritionRecord record) {
        return record.getSelenium();
    }

    /**
     * Any check of the builder's fields happens inside the platform build call; an exception it
     * throws is not caught here.
     */
    public static MenstruationFlowRecord buildMenstruationFlowRecord(MenstruationFlowRecord.Builder builder) {
        return builder.build();
    }

    /**
     * Returns the builder the platform gives back so calls can chain, e.g. setMealTypeOnBuilder(b,
     * t) followed directly by build().
     */
    public static NutritionRecord.Builder setMealTypeOnBuilder(NutritionRecord.Builder builder, int mealType) {
        return builder.setMealType(mealType);
    }

    public static Mass getMonounsaturatedFatMass(NutritionRecord record) {
        return record.getMonounsaturatedFat();
    }

    /**
     * Paired with getEndZoneOffset, the instant gives local end time, e.g. an instant at 12:00 UTC
     * with offset +02:00 is 14:00 local.
     */
    public static Instant getEndTime(NutritionRecord record) {
        return record.getEndTime();
    }

    public static ZoneOffset getEndZoneOffset(NutritionRecord record) {
        return record.getEndZoneOffset();
    }

    /**
     * Returns nothing and drops the builder's own return value; the offset only takes effect if
     * this same builder is later passed to buildMenstruationFlowRecord.
     */
    public static void setZoneOffsetOnBuilder(MenstruationFlowRecord.Builder builder, ZoneOffset zoneOffset) {
        builder.setZoneOffset(zoneOffset);
    }

    public static Mass getNiacinMass(NutritionRecord record) {
        return record.getNiacin();
    }

    public static Mass getSodiumMass(NutritionRecord record) {
        return record.getSodium();
    }

    public static Mass getSugarMass(NutritionRecord record) {
        return record.getSugar();
    }

    public static Mass getThiaminMass(NutritionRecord record) {
        return record.getThiamin();
    }

    public static Mass getTotalCarbohydrateMass(NutritionRecord record) {
        return record.getTotalCarbohydrate();
    }

    public static Mass getTotalFatMass(NutritionRecord record) {
        return record.getTotalFat();
    }

    public static Mass getTransFatMass(NutritionRecord record) {
        return record.getTransFat();
    }

    /**
     * Read separately from the mono- and polyunsaturated getters; no sum or cross-check between
     * them is made here.
     */
    public static Mass getUnsaturatedFatMass(NutritionRecord record) {
        return record.getUnsaturatedFat();
    }

    public static Mass getVitaminAMass(NutritionRecord record) {
        return record.getVitaminA();
    }

    public static Mass getVitaminB12Mass(NutritionRecord record) {
        return record.getVitaminB12();
    }

    public static Mass getVitaminB6Mass(NutritionRecord record) {
        return record.getVitaminB6();
    }

    public static Mass getPantothenicAcidMass(NutritionRecord record) {
        return record.getPantothenicAcid();
    }

    public static Mass getVitaminCMass(NutritionRecord record) {
        return record.getVitaminC();
    }

    public static Mass getVitaminDMass(NutritionRecord record) {
        return record.getVitaminD();
    }

    public static Mass getVitaminEMass(NutritionRecord record) {
        return record.getVitaminE();
    }

    public static Mass getVitaminKMass(NutritionRecord record) {
        return record.getVitaminK();
    }

    public static Mass getZincMass(NutritionRecord record) {
        return record.getZinc();
    }

    public static Mass getPhosphorusMass(NutritionRecord record) {
        return record.getPhosphorus();
    }

    public static Mass getPolyunsaturatedFatMass(NutritionRecord record) {
        return record.getPolyunsaturatedFat();
    }

    public static Mass getPotassiumMass(NutritionRecord record) {
        return record.getPotassium();
    }
}
