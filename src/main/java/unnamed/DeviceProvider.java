package unnamed;

/**
 * Single-method interface returning the device as a RecordMetadata.
 */
public interface DeviceProvider {
    RecordMetadata getDevice();
}
