package unnamed;

/**
 * A serializer (kotlinx.serialization's KSerializer): the descriptor of the values it handles,
 * and how it writes one to an encoder and reads one from a decoder.
 */
public interface DeserializationStrategy {
    Object deserialize(InlineValue decoder);

    Descriptor getDescriptor();

    void serialize(ValueEncoder encoder, Object value);
}
