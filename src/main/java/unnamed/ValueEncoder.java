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

    void encodeByte(byte value);

    void encodeShort(short value);

    void encodeFloat(float value);

    /** Returns the encoder of the inline value of the descriptor (here the unsigned types). */
    ValueEncoder encodeInline(Descriptor descriptor);

    /** Returns the encoder of element index of the structure, written as an inline value. */
    ValueEncoder encodeInlineElement(Descriptor descriptor, int index);

    /**
     * Moves to element index of the structure before its float is written with encodeFloat
     * (AbstractEncoder.encodeElement, as encodeFloatElement runs it).
     */
    void encodeFloatElement(Descriptor descriptor, int index);
}
