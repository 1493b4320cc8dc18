/*
 * Thin static wrappers over Android Health Connect record builders: one group finishes a builder
 * with build(), the other sets a zone offset, or a sleep session's title, notes or stages, on a
 * builder the caller owns. Each setter changes the builder passed in and returns nothing, so the
 * caller sets fields first and calls the matching build method last.
 */
package unnamed;

import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.HeartRateVariabilityRmssdRecord;
import android.health.connect.datatypes.HeightRecord;
import android.health.connect.datatypes.LeanBodyMassRecord;
import android.health.connect.datatypes.OxygenSaturationRecord;
import android.health.connect.datatypes.RespiratoryRateRecord;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.WheelchairPushesRecord;

import java.time.ZoneOffset;
import java.util.ArrayList;

public abstract class HealthRecordBuilders {

    // ── Build methods ──────────────────────────────────────────────────────────
    // Just call .build() on each typed Builder.

    public static DistanceRecord buildDistance(DistanceRecord.Builder b) { return b.build(); }
    /**
     * Each build method returns whatever the builder produces; it adds no checks or defaults of
     * its own.
     */
    public static HeartRateVariabilityRmssdRecord buildHeartRateVariability(HeartRateVariabilityRmssdRecord.Builder b) { return b.build(); }
    public static HeightRecord buildHeight(HeightRecord.Builder b) { return b.build(); }
    public static LeanBodyMassRecord buildLeanBodyMass(LeanBodyMassRecord.Builder b) { return b.build(); }
    public static OxygenSaturationRecord buildOxygenSaturation(OxygenSaturationRecord.Builder b) { return b.build(); }
    public static RespiratoryRateRecord buildRespiratoryRate(RespiratoryRateRecord.Builder b) { return b.build(); }
    public static RestingHeartRateRecord buildRestingHeartRate(RestingHeartRateRecord.Builder b) { return b.build(); }
    public static WheelchairPushesRecord buildWheelchairPushes(WheelchairPushesRecord.Builder b) { return b.build(); }

    // ── Setters ────────────────────────────────────────────────────────────────

    public static void setDistanceStartZoneOffset(DistanceRecord.Builder b, ZoneOffset off) { b.setStartZoneOffset(off); }
    public static void setDistanceEndZoneOffset(DistanceRecord.Builder b, ZoneOffset off) { b.setEndZoneOffset(off); }
    public static void setHeartRateVariabilityZoneOffset(HeartRateVariabilityRmssdRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setHeightZoneOffset(HeightRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setLeanBodyMassZoneOffset(LeanBodyMassRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setOxygenSaturationZoneOffset(OxygenSaturationRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setRespiratoryRateZoneOffset(RespiratoryRateRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setRestingHeartRateZoneOffset(RestingHeartRateRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setSleepNotes(SleepSessionRecord.Builder b, CharSequence notes) { b.setNotes(notes); }
    /**
     * The raw list goes to setStages unchanged; its elements must be SleepSessionRecord.Stage
     * objects, since the list type is not checked on this call.
     */
    public static void setSleepStages(SleepSessionRecord.Builder b, ArrayList stages) { b.setStages(stages); }
    public static void setSleepTitle(SleepSessionRecord.Builder b, CharSequence title) { b.setTitle(title); }
    public static void setWeightZoneOffset(WeightRecord.Builder b, ZoneOffset off) { b.setZoneOffset(off); }
    public static void setWheelchairPushesStartZoneOffset(WheelchairPushesRecord.Builder b, ZoneOffset off) { b.setStartZoneOffset(off); }
    public static void setWheelchairPushesEndZoneOffset(WheelchairPushesRecord.Builder b, ZoneOffset off) { b.setEndZoneOffset(off); }
}
