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

    void encodeString(String value);

    void encodeLong(long value);

    void encodeDouble(double value);

    void encodeBoolean(boolean value);

    void encodeNull();

    /** Writes value with serializer (encodeSerializableValue). */
    default void m(DeserializationStrategy serializer, Object value) {
        serializer.serialize(this, value);
    }

    /** encodeSerializableElement under the name the map serializer calls it by. */
    default void encodeElement(Descriptor descriptor, int index, DeserializationStrategy serializer, Object value) {
        encodeSerializableElement(descriptor, index, serializer, value);
    }
}
