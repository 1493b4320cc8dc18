package unnamed;

/**
 * The operations a message schema gives the runtime (protobuf's Schema), under the names that
 * {@link UnknownFieldSetSchema} implements them with.
 */
public interface SchemaContract extends Schema {
    int hashCodeOf(GeneratedMessageBase message);

    void mergeFrom(Object firstMessage, Object secondMessage);

    void makeImmutable(Object message);

    int serializedSize(GeneratedMessageBase message);

    boolean isInitialized(Object message);

    void mergeFromBytes(Object message, byte[] data, int offset, int length, SlotState registry);

    void writeTo(Object message, ProtoWriter writer);

    boolean equalsOf(GeneratedMessageBase first, GeneratedMessageBase second);

    GeneratedMessageBase newInstance();
}
