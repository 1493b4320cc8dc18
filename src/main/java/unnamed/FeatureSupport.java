/*
 * Decides whether a Health Connect aggregate metric may be requested on this device. Devices
 * reporting extension version 10 or higher for API level 34 accept every metric. Older ones accept
 * any metric except the fixed set of blood pressure, cadence, speed and trans-fat aggregates.
 */
package unnamed;

import android.os.ext.SdkExtensions;

import androidx.health.connect.client.aggregate.AggregateMetric;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.CyclingPedalingCadenceRecord;
import androidx.health.connect.client.records.NutritionRecord;
import androidx.health.connect.client.records.SpeedRecord;
import androidx.health.connect.client.records.StepsCadenceRecord;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class FeatureSupport {
    // Features that need extension version 10 of API level 34
    public static final Set restrictedFeatures = SetsKt.setOf(new AggregateMetric[]{
            BloodPressureRecord.DIASTOLIC_AVG, BloodPressureRecord.DIASTOLIC_MAX, BloodPressureRecord.DIASTOLIC_MIN,
            BloodPressureRecord.SYSTOLIC_AVG, BloodPressureRecord.SYSTOLIC_MAX, BloodPressureRecord.SYSTOLIC_MIN,
            CyclingPedalingCadenceRecord.RPM_AVG, CyclingPedalingCadenceRecord.RPM_MAX, CyclingPedalingCadenceRecord.RPM_MIN,
            NutritionRecord.TRANS_FAT_TOTAL,
            SpeedRecord.SPEED_AVG, SpeedRecord.SPEED_MAX, SpeedRecord.SPEED_MIN,
            StepsCadenceRecord.RATE_AVG, StepsCadenceRecord.RATE_MAX, StepsCadenceRecord.RATE_MIN});

    public static final boolean isSupported(AggregateMetric feature) {
        // With extension version 9, for example, control falls through to the set check.
        if (SdkExtensions.getExtensionVersion(34) >= 10) {
            return true;
        }
        // Set membership uses `equals`, so `SpeedRecord.SPEED_AVG` returns false there while any
        // metric outside the set returns true.
        return !restrictedFeatures.contains(feature);
    }
}
