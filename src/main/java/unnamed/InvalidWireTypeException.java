/*
 * Parse error with a fixed message for a protobuf tag whose wire type is invalid.
 */
package unnamed;

import androidx.health.platform.client.proto.InvalidProtocolBufferException;

public final class InvalidWireTypeException extends InvalidProtocolBufferException {
    public InvalidWireTypeException() {
        super("Protocol message tag had invalid wire type.");
    }
}
