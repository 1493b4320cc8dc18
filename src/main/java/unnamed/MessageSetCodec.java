package unnamed;

/**
 * The schema of a message set (protobuf's MessageSetSchema) with the lite runtime's extension
 * handler: the operations are those of {@link UnknownFieldSetSchema}.
 */
public final class MessageSetCodec implements SchemaContract {
    public final UnknownFieldSetSchema schema;

    public MessageSetCodec(UnknownFieldsHandler unknownFields, GeneratedMessageBase defaultInstance) {
        this.schema = new UnknownFieldSetSchema(unknownFields, ExtensionsHandlers.LITE, defaultInstance);
    }

    @Override
    public int hashCodeOf(GeneratedMessageBase message) {
        return schema.hashCodeOf(message);
    }

    @Override
    public void mergeFrom(Object firstMessage, Object secondMessage) {
        schema.mergeFrom(firstMessage, secondMessage);
    }

    @Override
    public void makeImmutable(Object message) {
        schema.makeImmutable(message);
    }

    @Override
    public int serializedSize(GeneratedMessageBase message) {
        return schema.serializedSize(message);
    }

    @Override
    public boolean isInitialized(Object message) {
        return schema.isInitialized(message);
    }

    @Override
    public void mergeFromBytes(Object message, byte[] data, int offset, int length, SlotState registry) {
        schema.mergeFromBytes(message, data, offset, length, registry);
    }

    @Override
    public void writeTo(Object message, ProtoWriter writer) {
        schema.writeTo(message, writer);
    }

    @Override
    public boolean equalsOf(GeneratedMessageBase first, GeneratedMessageBase second) {
        return schema.equalsOf(first, second);
    }

    @Override
    public GeneratedMessageBase newInstance() {
        return schema.newInstance();
    }
}
