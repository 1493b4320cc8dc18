package unnamed;

/**
 * Serializer of kotlin.UByte: its inline descriptor. A value travels as the Byte holding the same
 * 8 bits, written and read through the inline encoder and decoder of the descriptor.
 */
public final class UnsignedValueSerializer implements DeserializationStrategy {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.UByte", new SerialKind(2), true);
    public static final UnsignedValueSerializer INSTANCE = new UnsignedValueSerializer();

    @Override
    public Object deserialize(InlineValue decoder) {
        return decoder.decodeInline(descriptor).decodeByte();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeInline(descriptor).encodeByte(((Number) value).byteValue());
    }
}
