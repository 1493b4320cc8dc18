package unnamed;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.OxygenSaturationRecord;
import android.health.connect.datatypes.units.Percentage;

/** Checks an oxygen saturation record from API 34 on by building the platform record. */
public final class DeviceValidator {

    public static void validate(OxygenSaturationRecord2 record) {
        new OxygenSaturationRecord.Builder(new Metadata.Builder().build(), record.time, Percentage.fromValue(record.percentage.getValue())).build();
    }
}
