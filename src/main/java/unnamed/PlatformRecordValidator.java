package unnamed;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;

/** Checks a weight record from API 34 on by building the platform record. */
public final class PlatformRecordValidator {

    public static void validate(WeightRecord2 record) {
        new WeightRecord.Builder(new Metadata.Builder().build(), record.time, Mass.fromGrams(record.weight.toBaseValue())).build();
    }
}
