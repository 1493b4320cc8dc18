/*
 * Static helpers over Android Health Connect record types. They construct builders and samples for
 * speed, power, distance and exercise-session records, write one nutrient mass each into a
 * caller-owned NutritionRecord.Builder, and finish that builder with buildNutritionRecord. A
 * caller applies any number of nutrient setters to one builder and then passes it to
 * buildNutritionRecord. The four parameterless methods have empty bodies.
 */
package unnamed;

import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.NutritionRecord;
import android.health.connect.datatypes.PowerRecord;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Power;
import android.health.connect.datatypes.units.Velocity;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;

public abstract class RecordFactory {
  /**
   * These four methods have empty bodies, so calling any of them changes no state.
   */
  public static void doNothing() {}
  public static void noOp() {}
  public static void skip() {}
  public static void idle() {}
  /**
   * The setter's return value is dropped, and the value sticks because the builder changes in
   * place. The same builder must therefore go to every apply call and then to
   * buildNutritionRecord.
   */
  public static void applyVitaminD(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminD(value);
  }
  public static void applyBiotin(NutritionRecord.Builder builder, Mass value) {
    builder.setBiotin(value);
  }
  public static void applyCaffeine(NutritionRecord.Builder builder, Mass value) {
    builder.setCaffeine(value);
  }
  public static void applyCalcium(NutritionRecord.Builder builder, Mass value) {
    builder.setCalcium(value);
  }
  public static void applyVitaminC(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminC(value);
  }
  public static void applyChloride(NutritionRecord.Builder builder, Mass value) {
    builder.setChloride(value);
  }
  public static void applyCholesterol(NutritionRecord.Builder builder, Mass value) {
    builder.setCholesterol(value);
  }
  public static void applyChromium(NutritionRecord.Builder builder, Mass value) {
    builder.setChromium(value);
  }
  public static void applyCopper(NutritionRecord.Builder builder, Mass value) {
    builder.setCopper(value);
  }
  /**
   * Unlike the nutrient helpers, this works on a PowerRecord.Builder and sets the zone offset for
   * the record's end time.
   */
  public static void applyEndZoneOffset(PowerRecord.Builder builder, ZoneOffset value) {
    builder.setEndZoneOffset(value);
  }
  public static void applyVitaminB6(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminB6(value);
  }
  public static void applyVitaminB12(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminB12(value);
  }
  public static void applyVitaminE(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminE(value);
  }
  public static void applyVitaminK(NutritionRecord.Builder builder, Mass value) {
    builder.setVitaminK(value);
  }
  public static void applyZinc(NutritionRecord.Builder builder, Mass value) {
    builder.setZinc(value);
  }
  /**
   * The samples list is passed to the builder as given, and the start and end times are zone-free
   * Instants.
   */
  public static SpeedRecord.Builder buildSpeedRecord(Metadata metadata, Instant startTime, Instant endTime, ArrayList<SpeedRecord.SpeedRecordSample> samples) {
    return new SpeedRecord.Builder(metadata, startTime, endTime, samples);
  }
  /**
   * exerciseType is an int from the platform's exercise-type constants and is passed on here
   * without checks.
   */
  public static ExerciseSessionRecord.Builder buildExerciseSessionRecord(Metadata metadata, Instant startTime, Instant endTime, int exerciseType) {
    return new ExerciseSessionRecord.Builder(metadata, startTime, endTime, exerciseType);
  }
  public static PowerRecord.Builder buildPowerRecord(Metadata metadata, Instant startTime, Instant endTime, ArrayList<PowerRecord.PowerRecordSample> samples) {
    return new PowerRecord.Builder(metadata, startTime, endTime, samples);
  }
  /**
   * Produces the record from whatever the apply helpers set, so nutrients that were never applied
   * stay unset.
   */
  public static NutritionRecord buildNutritionRecord(NutritionRecord.Builder builder) {
    return builder.build();
  }
  /**
   * Pairs one power reading with the instant it was taken, for the list passed to
   * buildPowerRecord.
   */
  public static PowerRecord.PowerRecordSample powerRecordSample(Power power, Instant time) {
    return new PowerRecord.PowerRecordSample(power, time);
  }
  public static DistanceRecord.Builder buildDistanceRecord(Metadata metadata, Instant startTime, Instant endTime, Length distance) {
    return new DistanceRecord.Builder(metadata, startTime, endTime, distance);
  }
  /**
   * Same pattern as powerRecordSample, for the samples list of buildSpeedRecord.
   */
  public static SpeedRecord.SpeedRecordSample speedRecordSample(Velocity speed, Instant time) {
    return new SpeedRecord.SpeedRecordSample(speed, time);
  }
}
