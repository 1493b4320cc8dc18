package unnamed;

import androidx.health.platform.client.proto.ExtensionRegistryLite;

/**
 * The operations a message schema gives the runtime (protobuf's Schema) for the messages it
 * describes: new instances, merging, equality, hashing, sizing, parsing and freezing.
 */
public interface MessageOps extends Schema {
    GeneratedMessageBase buildPartial();

    void makeImmutable(Object message);

    void mergeFrom(Object message, ExtensionRegistryLite extensionRegistry);

    boolean isEqual(GeneratedMessageBase message, GeneratedMessageBase other);

    void mergeMessage(Object destMessage, Object srcMessage);

    boolean isInitialized(Object message);

    int computeHashCode(GeneratedMessageBase message);

    int getSerializedSize(GeneratedMessageBase message);

    void mergeFromBytes(Object message, byte[] data, int offset, int limit, SlotState parserContext);
}
