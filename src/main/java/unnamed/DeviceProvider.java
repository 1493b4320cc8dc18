/*
 * Single-method interface that supplies a Health Connect Metadata object through getDevice.
 */
package unnamed;

import androidx.health.connect.client.records.metadata.Metadata;

public interface DeviceProvider {
    Metadata getDevice();
}
