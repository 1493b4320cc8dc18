/*
 * Holds one body-temperature reading as an immutable value: its instant, an optional zone offset,
 * metadata, a temperature and an integer measurement location. Equality, hashing and the string
 * form cover all five fields. The metadata is what the DeviceProvider interface returns as the
 * record's device.
 */
package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.units.Temperature;
import kotlin.jvm.internal.Intrinsics;

public final class BodyTemperatureRecord2 implements DeviceProvider {
    public final Instant time;
    public final ZoneOffset zoneOffset;
    public final Metadata metadata;
    public final Temperature temperature;
    /**
     * An integer code that equals and hashCode use directly; nothing here checks its range.
     */
    public final int measurementLocation;

    public BodyTemperatureRecord2(Instant instant, ZoneOffset zoneOffset, Metadata recordMetadata, Temperature temperature, int measurementLocation) {
        this.time = instant;
        this.zoneOffset = zoneOffset;
        this.metadata = recordMetadata;
        this.temperature = temperature;
        this.measurementLocation = measurementLocation;
    }

    @Override // unnamed.DeviceProvider
    public final Metadata getDevice() {
        // Returns the record's own metadata, not a separate device object.
        return this.metadata;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BodyTemperatureRecord2)) {
            return false;
        }
        BodyTemperatureRecord2 bodyTemperatureRecord2 = (BodyTemperatureRecord2) obj;
        // All five fields must match. Only zoneOffset uses a null-tolerant comparison, so two
        // records with null offsets can be equal, while a null in any other field of this record
        // throws.
        return this.temperature.equals(bodyTemperatureRecord2.temperature) && this.measurementLocation == bodyTemperatureRecord2.measurementLocation && this.time.equals(bodyTemperatureRecord2.time) && Intrinsics.areEqual(this.zoneOffset, bodyTemperatureRecord2.zoneOffset) && this.metadata.equals(bodyTemperatureRecord2.metadata);
    }

    @Override
    public final int hashCode() {
        // Combines temperature, then location, then time, multiplying by 31 at each step. These
        // are the same fields that equals compares, so equal records get equal hashes.
        int hash = WidgetUtils.mixHash(((this.temperature.hashCode() * 31) + this.measurementLocation) * 31, 31, this.time);
        ZoneOffset zoneOffset = this.zoneOffset;
        // A null zone offset contributes 0. The sum is multiplied by 31 once more before the
        // metadata hash is added.
        return this.metadata.hashCode() + ((hash + (zoneOffset != null ? zoneOffset.hashCode() : 0)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("BodyTemperatureRecord(time=");
        sb.append(this.time);
        sb.append(", zoneOffset=");
        sb.append(this.zoneOffset);
        sb.append(", temperature=");
        sb.append(this.temperature);
        sb.append(", measurementLocation=");
        sb.append(this.measurementLocation);
        sb.append(", metadata=");
        // Passes the metadata and the closing parenthesis to the helper that ends the string.
        return WidgetUtils.finishToString(sb, this.metadata, ')');
    }
}
