package unnamed;

/**
 * Writes a value in a serialized form (kotlinx.serialization's Encoder and CompositeEncoder):
 * primitives, and structures begun for a descriptor, filled element by element and ended.
 */
public interface ValueEncoder {
    void encodeInt(int value);

    ValueEncoder beginStructure(Descriptor descriptor);

    void encodeSerializableElement(Descriptor descriptor, int index, DeserializationStrategy serializer, Object value);

    void endStructure(Descriptor descriptor);
}
