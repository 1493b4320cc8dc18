package unnamed;

import android.health.connect.datatypes.HeartRateVariabilityRmssdRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.RestingHeartRateRecord;

/**
 * Checks a Health Connect record from API 34 on as the platform does: it builds the platform
 * record, whose builder rejects values outside the platform's ranges.
 */
public final class RecordValidator {

    public static void validate(HeartRateVariabilityRmssdRecord2 record) {
        new HeartRateVariabilityRmssdRecord.Builder(new Metadata.Builder().build(), record.time, record.heartRateVariabilityMillis).build();
    }

    public static void validate(RestingHeartRateRecord2 record) {
        new RestingHeartRateRecord.Builder(new Metadata.Builder().build(), record.time, record.beatsPerMinute).build();
    }
}
